package com.nd.android.pandareader.bookread.text;

import android.widget.SlidingDrawer;

/**
 * Told when the reader's drawer has closed.
 */
interface CommentPanelHideCallback extends SlidingDrawer.OnDrawerCloseListener {
	void onHidden();

	@Override
	default void onDrawerClosed() {
		onHidden();
	}
}
