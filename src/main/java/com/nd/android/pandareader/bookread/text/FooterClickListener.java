/*
 * Retry handler for the reward panel's bottom area: it reloads rewards, loads offline data or
 * starts sign-in, depending on the owner's state.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    final ReadPanelController owner;

    FooterClickListener(ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// 点击重试
		if (owner.noteLoaded && owner.rewardList.size() <= 0) {
			// noteLoaded is set to true when RewardListHandler handles message 1, a failed load,
			// so an empty list after a failure restarts from page one with the refresh flag.
			owner.rewardPageNo = 1;
			owner.loadRewards(owner.rewardPageNo, true);
		} else {
			if (!owner.online) {
				owner.loadNoBookData();
			} else {
				owner.signIn();
			}
		}
	}
}
