package com.nd.android.pandareader.zone;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a second after the shop comes to the front. When onCreate raised lastUpdated (first
 * launch, or an update interval has passed), the magazine ad package is checked once and its
 * daily timer started.
 */
final class BookShopHandler extends Handler {
	final BookShopActivity activity;
	BookShopHandler(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0 && BookShopActivity.lastUpdated) {
			BookShopActivity.lastUpdated = false;
			AdManager.checkAdUpdate();
			AdManager.start();
		}
	}
}
