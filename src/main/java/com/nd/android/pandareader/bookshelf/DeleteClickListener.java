package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The delete button of a cover in edit mode asks first (dialog 0, built anew for this item).
 */
final class DeleteClickListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	DeleteClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof BookShelfItemTag && ((BookShelfItemTag) tag).getFile() != null) {
			activity.deleteTarget = ((BookShelfItemTag) tag).getFile();
			activity.removeDialog(0);
			activity.showDialog(0);
		}
	}
}
