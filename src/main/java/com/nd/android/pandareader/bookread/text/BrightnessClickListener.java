package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The go button of the previous/next article bars: the head bar opens the previous article, the
 * end bar the next one.
 */
final class BrightnessClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	BrightnessClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.chapterLoading = false;
		if (view.getId() == com.nd.android.pandareader_rmjdmm.R.id.jumpi_head) {
			activity.hideJumpTop();
			TextViewerActivity.turnToPreviousChapter(activity, true, false);
		} else {
			activity.hideJumpBottom();
			TextViewerActivity.requestChapter(activity, false, false, 0, true);
		}
	}
}
