/*
 * Starts loading the next page of my shares when the last row comes into view, but only when
 * nothing is loading, no files are listed and every page so far was full.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * Reaching the end of my shares loads their next page, while no files are being shared.
 */
final class ShareOutScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;

	ShareOutScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int first, int visible, int total) {
		// The test first + visible >= total means the last row is shown, e.g. 5 + 6 >= 11. The
		// size test stops the load after a short page: two pages need at least 20 books.
		if (visible > 0 && first + visible >= total && !activity.isLoadingShareIn && activity.outFileList.isEmpty()
				&& activity.inList.size() >= activity.inPageNumber * ShareLoadTask.PAGE_SIZE) {
			// The flag is set here, before the thread starts, so scroll callbacks that arrive in
			// between cannot start a second load.
			activity.isLoadingShareIn = true;
			ShakeShareActivity.loadShareInListQuietly(activity, activity.inPageNumber + 1, true, false, -1);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
