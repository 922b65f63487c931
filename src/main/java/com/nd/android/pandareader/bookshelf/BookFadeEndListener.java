package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.view.animation.Animation;

/**
 * A book is being pulled out of the folder view: once the shelf has faded back in, the folder
 * view closes and the book is dragged over the shelf.
 */
final class BookFadeEndListener implements Animation.AnimationListener {
	private final BookShelfDragHelper helper;

	BookFadeEndListener(BookShelfDragHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		View panel = helper.shelf.getFolderPanel();
		((View) panel.getParent()).clearAnimation();
		if (helper.movingOut) {
			panel.setVisibility(View.GONE);
		}
	}
}
