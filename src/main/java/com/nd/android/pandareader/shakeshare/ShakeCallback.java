package com.nd.android.pandareader.shakeshare;

/**
 * Told when the phone is shaken.
 */
interface ShakeCallback {
	void onShake();
}
