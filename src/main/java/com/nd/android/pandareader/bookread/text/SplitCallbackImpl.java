package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The reader's side of a chapter split: the split's progress shows in the status bar text, and the
 * end of the split is announced; the chapter list then comes from the split result.
 */
final class SplitCallbackImpl implements SplitCallback {
	final TextViewerActivity activity;

	SplitCallbackImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgress(final int percent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.splitProgress = percent;
			}
		});
	}

	@Override
	public final void onComplete(int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.splitProgress = 100;
				ToastUtil.show(R.string.chapter_split_done);
			}
		});
	}
}
