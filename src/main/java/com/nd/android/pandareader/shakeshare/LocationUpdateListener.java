/*
 * Copies each non-null fix into the page's static latitude, longitude and altitude fields, so the
 * latest fix from any provider wins. The status and provider callbacks do nothing.
 */
package com.nd.android.pandareader.shakeshare;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the page's coordinates at the latest fix from either provider.
 */
final class LocationUpdateListener implements LocationListener {

	@Override
	public final void onLocationChanged(Location location) {
		// A null fix leaves the coordinates from the previous fix in place.
		if (location != null) {
			ShakeShareActivity.latitude = location.getLatitude();
			ShakeShareActivity.longitude = location.getLongitude();
			// Copied as reported; a fix that carries no altitude gives 0.
			ShakeShareActivity.altitude = location.getAltitude();
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
