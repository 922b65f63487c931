/*
 * Drives automatic note paging. onScrollStateChanged stores the list's scroll state in the
 * controller's loadedCommentCount, and onScroll uses it to send a delayed message 2 to
 * noteListHandler when the list reaches its end.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.AbsListView;

final class NotePagingScrollListener implements AbsListView.OnScrollListener {

	final ReadPanelController owner;

	NotePagingScrollListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// True when the last visible row is the last item; for example, first 10 plus 5 visible
		// equals 15 total.
		boolean autoLoadNextPage = firstVisibleItem + visibleItemCount == totalItemCount;
		// A non-zero stored state means the list is not idle, so paging happens only during a
		// scroll. It also waits while the activity shows its waiting indicator.
		if (owner.loadedCommentCount != 0 && autoLoadNextPage
				&& !owner.activity.isWaiting()
				&& owner.notePageNo <= owner.noteTotal) {
			long currentTime = System.currentTimeMillis();
			// throttle paging requests to one per 200 ms
			if (currentTime - owner.lastActionTime > 200) {
				owner.lastActionTime = currentTime;
				// Advanced before the check. With noteTotal 3 and page 3, the page becomes 4, no
				// message is sent, and the outer condition then blocks later attempts.
				owner.notePageNo++;
				if (owner.notePageNo <= owner.noteTotal) {
					owner.noteListHandler.sendEmptyMessageDelayed(2, 200);
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view,
			final int loadedCommentCount) {
		owner.loadedCommentCount = loadedCommentCount;
	}
}
