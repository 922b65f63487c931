package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Intervals (ms) that replace the push (4 h by default) and update-check (4 h) periods when set
 * in the "setting" preferences under "PushIntervalMillis" and "SoftUpdateIntervalMillis".
 */
public final class IntervalSettings {
	private static IntervalSettings instance;
	private final SharedPreferences prefs;

	private IntervalSettings() {
		prefs = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static synchronized IntervalSettings getInstance() {
		if (instance == null) {
			instance = new IntervalSettings();
		}
		return instance;
	}

	public boolean hasCustomInterval() {
		return prefs.contains("PushIntervalMillis") || prefs.contains("SoftUpdateIntervalMillis");
	}

	public long getPushInterval() {
		return prefs.getLong("PushIntervalMillis", prefs.getInt("PushTimeInterval", 4) * 60L * 60 * 1000);
	}

	public long getSoftUpdateInterval() {
		return prefs.getLong("SoftUpdateIntervalMillis", 4 * 60L * 60 * 1000);
	}
}
