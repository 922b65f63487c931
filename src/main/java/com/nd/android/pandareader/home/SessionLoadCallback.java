package com.nd.android.pandareader.home;

import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;

/**
 * Puts the saved account back as the current user, then refreshes the account tab's badge.
 */
final class SessionLoadCallback extends NdbCallback {
	final Pandareader activity;

	SessionLoadCallback(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object obj) {
		LoginParam account = (LoginParam) obj;
		if (account != null && !SessionManager.hasUser()) {
			SessionManager.setUser(account.getUserName(), account);
			Pandareader.refreshAccountTab();
		}
	}
}
