package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The unfinished-books tab of the end-of-book screen shows page 1.
 */
final class TabUnfinishClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	TabUnfinishClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.pagedView.setCurrentPage(1);
	}
}
