package com.nd.android.pandareader.bookshelf;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * The dropped book has flown back: it goes into its slot (or, after a drag from the folder view or
 * onto another page, back into the cell it came from) and the drag ends.
 */
final class BookDropAnimationListener implements Animation.AnimationListener {
	private final BookShelfDragHelper helper;

	BookDropAnimationListener(BookShelfDragHelper helper) {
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
		if (helper.dragView == null) {
			return;
		}
		helper.dragView.clearAnimation();
		boolean inSlot = helper.bookViews != null && helper.dragIndex >= 0 && helper.dragIndex < helper.bookViews.length
				&& helper.pager.b() == helper.startPage && helper.bookViews[helper.dragIndex] == helper.dragView;
		if (inSlot) {
			helper.placeViewInSlot(helper.dragIndex);
		} else if (helper.dragView.getParent() != helper.dragParent) {
			if (helper.dragView.getParent() != null) {
				((ViewGroup) helper.dragView.getParent()).removeView(helper.dragView);
			}
			((ViewGroup) helper.dragParent).addView(helper.dragView);
		}
		BookShelfDragHelper.resetBookView(helper.dragView);
		helper.dragView = null;
		helper.dragIndex = -1;
	}
}
