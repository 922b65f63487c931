package com.nd.android.pandareader.bookshelf;

import android.view.animation.Animation;

/**
 * The books between two slots finished sliding: the swap handler puts them into their new cells
 * and moves the shelf's list to match.
 */
final class BookMoveListener implements Animation.AnimationListener {
	private final BookShelfDragHelper helper;
	private final int to;
	private final int from;

	BookMoveListener(BookShelfDragHelper helper, int to, int from) {
		this.helper = helper;
		this.to = to;
		this.from = from;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		helper.swapHandler.sendMessage(helper.swapHandler.obtainMessage(0, new BookSwapInfo(from, to)));
	}
}
