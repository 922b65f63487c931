/*
 * On click, asks the controller to hide the reward panel, passing true to hideRewardPanel.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class PageLoadClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	PageLoadClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.hideRewardPanel(true);
	}
}
