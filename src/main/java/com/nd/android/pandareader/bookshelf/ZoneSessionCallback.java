package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.zone.ZoneSession;

/**
 * The shelf's zone session is ready: the account tab and the shelf's login-dependent buttons are
 * brought up to date.
 */
final class ZoneSessionCallback implements ZoneSession.Callback {
	private final BookShelfActivity activity;

	ZoneSessionCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSessionReady(boolean signedIn) {
		if (signedIn) {
			Pandareader.refreshAccountTab();
		}
		activity.refreshLoginState();
	}
}
