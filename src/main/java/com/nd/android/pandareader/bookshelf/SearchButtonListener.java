package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.EditText;

/**
 * The search button next to the search box runs the search for its text.
 */
final class SearchButtonListener implements View.OnClickListener {
	private final BookShelfActivity activity;
	private final EditText searchBox;

	SearchButtonListener(BookShelfActivity activity, EditText searchBox) {
		this.activity = activity;
		this.searchBox = searchBox;
	}

	@Override
	public final void onClick(View view) {
		SearchHandler.search(activity, searchBox.getText().toString());
	}
}
