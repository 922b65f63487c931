package com.nd.android.pandareader.bookshelf;

import android.view.KeyEvent;
import android.view.View;

/**
 * The "up" button does what BACK does outside the root: it leaves the search results or the
 * folder shown.
 */
final class UpLevelClickListener implements View.OnClickListener {
	private final BookShelfActivity activity;

	UpLevelClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
