package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.download.DownloadCallback;

import org.w3c.dom.Document;

/**
 * The answer to the ad version request: a new package is fetched. After an error the next check
 * may run.
 */
final class AdVersionCallback extends DownloadCallback {
	@Override
	public final void onError(int code, Exception ex) {
		AdManager.resetUpdating();
	}

	@Override
	public final void onComplete(Object result, String url) {
		AdManager.parseAdInfo((Document) result);
	}
}
