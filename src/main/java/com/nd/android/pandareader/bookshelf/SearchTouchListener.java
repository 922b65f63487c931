package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the search box swaps the panel's sort options for the search button; the keyword then
 * survives the next touch elsewhere (isTouchLocked).
 */
final class SearchTouchListener implements View.OnTouchListener {
	private final BookShelfActivity activity;
	private final View panel;

	SearchTouchListener(BookShelfActivity activity, View panel) {
		this.activity = activity;
		this.panel = panel;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			BookShelfActivity.hideSearchPanel(activity, panel);
			activity.isTouchLocked = true;
		}
		return false;
	}
}
