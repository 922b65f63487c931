package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

/**
 * The title bar's back button: leaves the reader as the menu's exit does (menu action 7), saving
 * the place read.
 */
final class BackClickListener implements View.OnClickListener {
	final MagazineOnlineActivity activity;

	BackClickListener(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handleMenuAction(7);
	}
}
