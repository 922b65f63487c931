/*
 * Starting a drag closes the bottom menu if it is visible and sets the page view's comment-showing
 * flag. Ending a drag clears that flag only if the drawer has settled closed, so a drag that
 * leaves the drawer open keeps the flag set.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.SlidingDrawer;

/**
 * Dragging the drawer closes the reading menu and keeps taps from turning pages.
 */
final class DrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {
	final TextViewerActivity activity;

	DrawerScrollListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollStarted() {
		if (activity.bottomMenu != null && activity.bottomMenu.getVisibility() == View.VISIBLE) {
			TextViewerActivity.closeMenu(activity, false);
		}
		if (activity.textDraw != null) {
			activity.textDraw.setCommentShowing(true);
		}
	}

	@Override
	public final void onScrollEnded() {
		// All three parts must exist; with no drawer the flag is left as it is.
		if (activity.textDraw != null && activity.drawer != null && !activity.drawer.isOpened()) {
			activity.textDraw.setCommentShowing(false);
		}
	}
}
