package com.nd.android.pandareader.bookshelf;

import nd.android.support.v4.view.aj;

/**
 * Follows the shelf pager: the dots show the new page, and a drag in edit mode learns when the
 * pager settles so it can carry the book onto the page now shown.
 */
final class PageChangeListener implements aj {
	private final BookShelfActivity activity;

	PageChangeListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int position, float positionOffset) {
	}

	@Override
	public final void a(int position) {
		activity.currentPageIndex = position;
		activity.currentTableLayout = (BookShelfTableLayout) activity.pageAdapter.getPageView(position);
		if (activity.flowIndicator != null) {
			activity.flowIndicator.invalidate();
		}
	}

	@Override
	public final void b(int state) {
		if (activity.isEditMode && activity.lockScreenGuard != null) {
			activity.lockScreenGuard.onScrollStateChanged(state);
		}
	}
}
