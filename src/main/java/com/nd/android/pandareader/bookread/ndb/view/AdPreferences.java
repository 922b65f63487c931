package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;

/**
 * The installed ad package's version and the time it was installed, in the "magazine_ad"
 * preferences that AdManager reads before its next check.
 */
public final class AdPreferences {
	private AdPreferences() {
	}

	public static void saveVersion(Context context, String version) {
		context.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE).edit().putString("ad_version", version).commit();
	}

	public static void saveUpdateTime(Context context, long time) {
		context.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE).edit().putLong("ad_update_time", time).commit();
	}
}
