/*
 * On click, loads book detail data when the controller is online, and otherwise shows its no-book
 * state.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

	final ReadPanelController owner;

	ToggleClickListener(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		if (owner.online) {
			owner.loadDetailData();
		} else {
			owner.loadNoBookData();
		}
	}
}
