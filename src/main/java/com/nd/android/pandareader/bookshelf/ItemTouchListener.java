package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The list button of a grid page's search bar switches the shelf to list mode.
 */
final class ItemTouchListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	ItemTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.isListMode || activity.isEditMode || activity.listContainer == null) {
			return;
		}
		activity.dismissSearch();
		View guide = activity.findViewById(R.id.no_book_guid);
		if (guide != null) {
			guide.setVisibility(View.GONE);
		}
		BookShelfActivity.showListMode(activity);
		activity.updateUpButton();
	}
}
