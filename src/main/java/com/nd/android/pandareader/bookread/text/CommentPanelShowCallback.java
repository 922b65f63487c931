package com.nd.android.pandareader.bookread.text;

import android.widget.SlidingDrawer;

/**
 * Told when the reader's drawer has opened.
 */
interface CommentPanelShowCallback extends SlidingDrawer.OnDrawerOpenListener {
	void onShown();

	@Override
	default void onDrawerOpened() {
		onShown();
	}
}
