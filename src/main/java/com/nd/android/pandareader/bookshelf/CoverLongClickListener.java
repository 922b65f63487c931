/*
 * Ignored while the shelf is already editing or in list mode; otherwise enters edit mode and
 * consumes the press.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * A long press on a cover starts edit mode.
 */
final class CoverLongClickListener implements View.OnLongClickListener {
	private final BookShelfActivity activity;

	CoverLongClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		if (activity.isEditMode || activity.isListMode) {
			// False leaves the press unconsumed.
			return false;
		}
		BookShelfActivity.enterEditMode(activity);
		return true;
	}
}
