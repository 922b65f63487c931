/*
 * Copies the edit box's text into the shelf activity's searchKeyword after each edit; the two
 * earlier callbacks do nothing.
 */
package com.nd.android.pandareader.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the shelf's search keyword equal to what is typed.
 */
final class SearchTextWatcher implements TextWatcher {
	private final BookShelfActivity activity;

	SearchTextWatcher(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// An emptied box stores an empty keyword, not null, since the whole text is taken each
		// time.
		activity.searchKeyword = s.toString();
	}
}
