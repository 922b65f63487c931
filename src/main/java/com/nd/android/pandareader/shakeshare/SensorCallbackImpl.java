package com.nd.android.pandareader.shakeshare;

/**
 * Hands a shake to the shake-share page.
 */
final class SensorCallbackImpl implements ShakeCallback {
	final ShakeShareActivity activity;

	SensorCallbackImpl(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShake() {
		ShakeShareActivity.onShake(activity);
	}
}
