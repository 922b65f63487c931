/*
 * Any click, whatever view it came from, goes to the activity's showDialog, so the activity builds
 * the dialog itself.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * Opens the sort dialog (3100).
 */
final class SortClickListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	SortClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(3100);
	}
}
