package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The recommend tab of the end-of-book screen shows page 0.
 */
final class TabRecommendClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	TabRecommendClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.pagedView.setCurrentPage(0);
	}
}
