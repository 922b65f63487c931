/*
 * Runs a shelf search from the search box's keyboard. The search or done action, or an enter key
 * press, hands the box's text to SearchHandler.search and consumes the event.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search (or done, or enter) key in the search box runs the search.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	private final BookShelfActivity activity;

	SearchEditorActionListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the key-down of enter counts, so one press does not search twice.
		boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
			SearchHandler.search(activity, view.getText().toString());
			return true;
		}
		return false;
	}
}
