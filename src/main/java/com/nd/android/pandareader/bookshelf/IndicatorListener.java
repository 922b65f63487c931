/*
 * Connects the page dots to the shelf pager. It reports the adapter's page count and the pager's
 * current item, each 0 while the adapter or pager is still null. A selected dot moves the pager to
 * that page.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.common.widget.CircleFlowIndicator;

/**
 * Feeds the page dots from the shelf pager; a tapped dot shows its page.
 */
final class IndicatorListener implements CircleFlowIndicator.IndicatorListener {
	private final BookShelfActivity activity;

	IndicatorListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getPageCount() {
		return activity.pageAdapter == null ? 0 : activity.pageAdapter.getPageCount();
	}

	@Override
	public final int getCurrentPage() {
		return activity.shelfPager == null ? 0 : activity.shelfPager.getCurrentItem();
	}

	@Override
	public final void onPageSelected(int page) {
		if (activity.shelfPager != null) {
			activity.shelfPager.setCurrentItem(page);
		}
	}
}
