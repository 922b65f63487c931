package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * "To the shelf" on the end-of-book screen closes the reader, which returns to the shelf.
 */
final class ToBookShelfClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	ToBookShelfClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.requestExit();
	}
}
