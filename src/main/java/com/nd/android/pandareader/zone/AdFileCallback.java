package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.download.DownloadCallback;

/**
 * The ad package download: a complete package replaces the installed one. Either way the check
 * is over.
 */
final class AdFileCallback extends DownloadCallback {
	@Override
	public final void onError(int code, Exception ex) {
		AdManager.resetUpdating();
	}

	@Override
	public final void onComplete(Object result, String url) {
		AdManager.unpackAd(0);
		AdManager.resetUpdating();
	}
}
