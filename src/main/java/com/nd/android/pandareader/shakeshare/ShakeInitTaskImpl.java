package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.location.Location;

/**
 * Started when no fix was at hand: waits for one, else takes the place saved last time, else a
 * random place, and then fetches the shake count and shows the first page. The recorder and the
 * location helper work on the context given.
 */
final class ShakeInitTaskImpl extends ShakeInitTask {
	final ShakeShareActivity activity;
	private final ShakeRecorder recorder;
	private final ShakeLocationHelper locationHelper;

	ShakeInitTaskImpl(ShakeShareActivity activity, Context context, ShakeRecorder recorder,
			ShakeLocationHelper locationHelper) {
		this.activity = activity;
		this.recorder = recorder;
		this.locationHelper = locationHelper;
	}

	@Override
	final void doInBackground() {
		Location location = locationHelper.awaitLocation(ShakeLocationHelper.TIMEOUT);
		if (location != null) {
			ShakeShareActivity.latitude = location.getLatitude();
			ShakeShareActivity.longitude = location.getLongitude();
			ShakeShareActivity.altitude = location.getAltitude();
			recorder.saveLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
			return;
		}
		double[] saved = recorder.loadLocation();
		if (saved != null) {
			ShakeShareActivity.latitude = saved[0];
			ShakeShareActivity.longitude = saved[1];
			ShakeShareActivity.altitude = saved[2];
		} else {
			ShakeShareActivity.randomizeLocation();
		}
	}

	@Override
	final void onPostExecute() {
		if (!activity.isFinishing()) {
			activity.loadShareCount();
			activity.showInitPage();
		}
	}
}
