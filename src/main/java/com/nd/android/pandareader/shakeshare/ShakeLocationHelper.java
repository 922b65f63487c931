package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Waits for a location fix, asking the network provider first and then GPS.
 */
final class ShakeLocationHelper {
	/** Longest wait for a fix. */
	static final long TIMEOUT = 10000L;

	private final LocationManager locationManager;

	ShakeLocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The first fix that arrives within timeout ms, or null. */
	final Location awaitLocation(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			Location location = lastKnown(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lastKnown(LocationManager.GPS_PROVIDER);
			}
			if (location != null || System.currentTimeMillis() >= end) {
				return location;
			}
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	private Location lastKnown(String provider) {
		try {
			return locationManager == null ? null : locationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			return null;
		}
	}
}
