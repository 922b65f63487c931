package com.nd.android.pandareader.shakeshare;

/**
 * Passes an upload's state changes to the screen, on its thread.
 */
final class UploadStateListener {
	final ShakeShareActivity activity;

	UploadStateListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	final void onStateChanged(ShareFileItem item) {
		activity.uploadHandler.sendMessage(activity.uploadHandler.obtainMessage(0, item));
	}
}
