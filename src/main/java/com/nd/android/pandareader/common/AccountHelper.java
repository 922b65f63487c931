package com.nd.android.pandareader.common;

import android.app.Activity;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

/**
 * What follows a sign-in seen by the shelf: the account tab shows the user, and the automatic
 * cloud shelf sync (when turned on) runs; callback, when given, runs once the sync ends.
 */
public final class AccountHelper {
	private AccountHelper() {
	}

	public static void onLogin(Activity activity, Runnable callback) {
		if (!SessionManager.hasUser()) {
			return;
		}
		Pandareader.refreshAccountTab();
		if (SyncStarter.getSettings().isAutoSyncEnabled() && SyncStarter.getSyncState() == SyncStarter.STATE_IDLE) {
			SyncStarter.sync(activity, callback);
		} else if (callback != null) {
			callback.run();
		}
	}
}
