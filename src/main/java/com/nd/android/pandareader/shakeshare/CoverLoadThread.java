package com.nd.android.pandareader.shakeshare;

import android.text.TextUtils;

/**
 * Loads one cover (cached, or downloaded) off the UI thread for its handler.
 */
final class CoverLoadThread extends Thread {
	final ShakeShareActivity activity;
	private final String url;
	private final CoverHandler handler;

	CoverLoadThread(ShakeShareActivity activity, String url, CoverHandler handler) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (!TextUtils.isEmpty(url)) {
			handler.sendMessage(handler.obtainMessage(0, activity.loadCoverBitmap(url)));
		}
	}
}
