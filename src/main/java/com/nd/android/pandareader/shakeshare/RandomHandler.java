package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 comes shortly after a shake: ask the server for books shared nearby.
 */
final class RandomHandler extends Handler {
	/** Books one shake brings; the shake page shows up to four. */
	static final int BOOKS_PER_SHAKE = 4;

	final ShakeShareActivity activity;

	RandomHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			ShakeShareActivity.startRandomShare(activity, BOOKS_PER_SHAKE);
		}
	}
}
