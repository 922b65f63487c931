/*
 * Starts loading the next page of the received-books list when the user scrolls to its last row.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * Reaching the end of the books I received loads their next page.
 */
final class OutOtherScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;

	OutOtherScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int first, int visible, int total) {
		// Fires only when the last row is visible, no load is running, and otherList holds a full
		// PAGE_SIZE for each page loaded so far. For example, with outPageNumber 3 it needs 3 *
		// PAGE_SIZE entries.
		if (visible > 0 && first + visible >= total && !activity.isLoadingShareOut
				&& activity.otherList.size() >= activity.outPageNumber * ShareLoadTask.PAGE_SIZE) {
			// Raised before the load starts, so the scroll events that follow do not start a
			// second one.
			activity.isLoadingShareOut = true;
			ShakeShareActivity.loadShareOutListQuietly(activity, activity.outPageNumber + 1, true);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
