package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the grid while the search box is being typed into closes the keyboard first.
 */
final class CoverTouchListener implements View.OnTouchListener {
	private final BookShelfActivity activity;

	CoverTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && activity.searchPanelController != null
				&& activity.searchPanelController.isOpen()) {
			activity.searchPanelController.close();
		}
		return false;
	}
}
