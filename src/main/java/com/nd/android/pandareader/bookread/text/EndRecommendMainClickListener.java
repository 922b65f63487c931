package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * A tap on the dimmed part of the end-of-book screen closes it and shows the last page again.
 */
final class EndRecommendMainClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	EndRecommendMainClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.hideHint();
		activity.chapterLoading = false;
	}
}
