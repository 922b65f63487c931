/*
 * Starts loading the next page of the "other" list when the user scrolls to its last row.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * Reaching the end of the "other" list loads its next page.
 */
final class OtherScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;

	OtherScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int first, int visible, int total) {
		// The next page is asked for only when the last row is on screen, no load is running, and
		// every page so far came back full. For example, after page 2 the list needs at least 2 *
		// PAGE_SIZE books; a short last page stops further loads.
		if (visible > 0 && first + visible >= total && !activity.isLoadingOther
				&& activity.otherFileList.size() >= activity.otherPageNumber * ShareLoadTask.PAGE_SIZE) {
			// Raised here rather than in the task, so the scroll events that follow before the
			// thread runs start no second load.
			activity.isLoadingOther = true;
			ShakeShareActivity.loadOtherListQuietly(activity, activity.otherPageNumber + 1, true);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
