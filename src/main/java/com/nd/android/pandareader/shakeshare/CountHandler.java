package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the total shake count once it is fetched.
 */
final class CountHandler extends Handler {
	final ShakeShareActivity activity;

	CountHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.updateShakeCountText();
	}
}
