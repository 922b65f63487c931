package com.nd.android.pandareader.shakeshare;

/**
 * Fetches the total shake count off the UI thread.
 */
final class ShareCountTask extends Thread {
	final ShakeShareActivity activity;

	ShareCountTask(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ShakeShareActivity.fetchShakeCount(activity);
	}
}
