package com.nd.android.pandareader.bookshelf.synchro;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;

/**
 * The cloud shelf sync settings (preferences "sync_setting"): whether the shelf syncs by itself
 * while the app is away, every how many hours, and the sync type (1: the shelf records).
 */
public final class SyncSettings {
	private static final String PREFS = "sync_setting";

	SyncSettings() {
	}

	private static SharedPreferences prefs() {
		return ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isAutoSyncEnabled() {
		return prefs().getBoolean("auto_sync", false);
	}

	public void setAutoSyncEnabled(boolean enabled) {
		prefs().edit().putBoolean("auto_sync", enabled).commit();
	}

	/** Hours between two automatic syncs. */
	public int getIntervalHours() {
		return prefs().getInt("sync_interval", 24);
	}

	public int getSyncType() {
		return prefs().getInt("sync_type", 1);
	}

	long getLastSyncTime() {
		return prefs().getLong("last_sync_time", 0L);
	}

	void setLastSyncTime(long time) {
		prefs().edit().putLong("last_sync_time", time).commit();
	}
}
