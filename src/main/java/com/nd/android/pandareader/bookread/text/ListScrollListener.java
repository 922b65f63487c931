/*
 * Pages the reward list automatically. onScrollStateChanged stores the scroll state in
 * loadedCommentCount. While that state is not idle, onScroll advances rewardPageNo once the last
 * row is visible and asks rewardListHandler to load that page with message 2.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final ReadPanelController owner;

    ListScrollListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到底部时自动加载下一页
		if (owner.loadedCommentCount != 0) {
			// This checks that the last row is visible; for example, first row 8 plus 5 visible
			// rows equals 13 total rows.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!owner.activity.isWaiting()) {
					if (owner.rewardPageNo <= owner.rewardTotal) {
						// Calls closer than 200 ms apart are ignored, because onScroll keeps
						// firing while the bottom stays in view.
						if ((System.currentTimeMillis() - owner.lastActionTime) > 200) {
							owner.lastActionTime = System.currentTimeMillis();

							owner.rewardPageNo++;
							// The counter advances even past rewardTotal: page 3 of 3 becomes 4,
							// nothing is sent, and the page check above then blocks further
							// increments.
							if (owner.rewardPageNo <= owner.rewardTotal) {
								owner.rewardListHandler.sendEmptyMessageDelayed(2, 200);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Zero is AbsListView.SCROLL_STATE_IDLE, so onScroll does nothing once scrolling stops.
		owner.loadedCommentCount = scrollState;
	}
}
