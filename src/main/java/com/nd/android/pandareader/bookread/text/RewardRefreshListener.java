/*
 * Pull-to-refresh on the reward list resets rewardPageNo to 1 and reloads the first page with the
 * refresh flag set.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.shakeshare.ListRefreshListener;

final class RewardRefreshListener implements ListRefreshListener {
    final ReadPanelController owner;

    RewardRefreshListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		// 刷新
		owner.rewardPageNo = 1;
		owner.loadRewards(owner.rewardPageNo, true);
	}
}
