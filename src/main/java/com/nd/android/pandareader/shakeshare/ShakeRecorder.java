package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last place the phone was located at, for a later start without a fix.
 */
final class ShakeRecorder {
	private final SharedPreferences prefs;

	ShakeRecorder(Context context) {
		prefs = context.getSharedPreferences(ShakeShareGroup.PREFS, Context.MODE_PRIVATE);
	}

	final void saveLocation(double latitude, double longitude, double altitude) {
		prefs.edit().putString("latitude", String.valueOf(latitude)).putString("longitude", String.valueOf(longitude))
				.putString("altitude", String.valueOf(altitude)).commit();
	}

	/** latitude, longitude and altitude last saved, or null when none was. */
	final double[] loadLocation() {
		if (!prefs.contains("latitude")) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(prefs.getString("latitude", "0")),
					Double.parseDouble(prefs.getString("longitude", "0")),
					Double.parseDouble(prefs.getString("altitude", "0")) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
