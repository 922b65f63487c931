package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * The reader's side of a chapter split: the end of the split is announced; the chapter list
 * (ChapterIdentify) then comes from the split result.
 */
final class SplitCallbackImpl implements SplitCallback {
	final TextViewerActivity activity;

	SplitCallbackImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgress(final int percent) {
		Logger.debug("chapter split " + percent + "%");
	}

	@Override
	public final void onComplete(int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(R.string.chapter_split_done);
			}
		});
	}
}
