/*
 * Click counts per event are kept in a map in memory: count adds one per call, and flush adds each
 * pending count to the total stored under the same key in the "statistics" preferences, then
 * empties the map. Both methods lock the class, so a count made during a flush waits for it to
 * finish.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Click counts of the home menu entries. Clicks are counted in memory (see
 * common.ClickStatProxy) and added to the totals in the "statistics" preferences by flush().
 */
public final class Statistics {
	public static final String MENU_LOCAL_FILE = "menu_local_file";
	public static final String MENU_LOCAL_FILE_TAG = "local file";
	public static final String MENU_HISTORY = "menu_history";
	public static final String MENU_HISTORY_TAG = "history";
	public static final String MENU_FAVORITE = "menu_favorite";
	public static final String MENU_FAVORITE_TAG = "favorite";
	public static final String MENU_SHARE = "menu_share";
	public static final String MENU_SHARE_TAG = "share";
	public static final String MENU_WIFI = "menu_wifi";
	public static final String MENU_WIFI_TAG = "wifi transfer";
	public static final String MENU_SYNC = "menu_sync";
	public static final String MENU_SYNC_TAG = "sync";
	public static final String MENU_APP_RECOMMEND = "menu_app_recommend";
	public static final String MENU_APP_RECOMMEND_TAG = "app recommend";
	public static final String MENU_SETTING = "menu_setting";
	public static final String MENU_SETTING_TAG = "setting";
	public static final String MENU_ABOUT = "menu_about";
	public static final String MENU_ABOUT_TAG = "about";

	/**
	 * Maps an event key to clicks not yet written; an entry exists only after its first count.
	 */
	private static final Map<String, Integer> pending = new HashMap<String, Integer>();

	public static synchronized void count(String event) {
		Integer n = pending.get(event);
		pending.put(event, n == null ? 1 : n + 1);
	}

	public static synchronized void flush() {
		// Nothing is written when nothing is pending or the context is not set yet, and the counts
		// stay in the map for a later flush.
		if (pending.isEmpty() || ApplicationInit.appContext == null) {
			return;
		}
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, Integer> e : pending.entrySet()) {
			// Adds to the stored total instead of replacing it: a stored 5 and a pending 2 write
			// 7.
			editor.putInt(e.getKey(), sp.getInt(e.getKey(), 0) + e.getValue());
		}
		editor.commit();
		// Clearing afterwards keeps the next flush from adding the same clicks a second time.
		pending.clear();
	}
}
