package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.ReaderSession;

/**
 * Starts a search for the keyword of the search panel. A new keyword searches from the page on
 * screen; pressing again with the same keyword finds the next hit.
 */
final class SearchClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	SearchClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String keyword = activity.focusInput.getText().toString();
		if (keyword.length() == 0 || activity.textDraw == null || activity.textDraw.getSource() == null) {
			ToastUtil.show(R.string.search_input_hint);
			return;
		}
		TextViewerActivity.hideInputKeyboard(activity);
		if (activity.bookParser == null || !keyword.equals(activity.chapterName)) {
			if (activity.bookParser != null) {
				activity.bookParser.release();
			}
			activity.bookParser = new ReaderSession(activity.textDraw.getSource(), activity.textDraw.getCurrentPosition(),
					keyword.length() - 1);
			activity.chapterName = keyword;
			activity.chapterIndex = 0;
			activity.pendingText = null;
			activity.bufferOffset = 0;
		}
		activity.busy = true;
		TextViewerActivity.startSearch(activity);
	}
}
