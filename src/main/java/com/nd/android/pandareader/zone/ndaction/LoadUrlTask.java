/*
 * When run, loads the ActionParser url in the given WebView, or reloads the current page when
 * URLUtil does not count the url as a network url.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nd.android.pandareader.common.Callback;

final class LoadUrlTask implements Callback {
	final PaySmsSendNdAction action;
	private final ActionParser params;
	private final WebView webView;

	LoadUrlTask(PaySmsSendNdAction action, ActionParser params,
			final WebView webView) {
		this.action = action;
		this.params = params;
		this.webView = webView;
	}

	@Override
	public final Object run() {
		String url = params.getUrl();
		// Nothing happens without a WebView, and run returns null in both cases.
		if (webView != null) {
			if (URLUtil.isNetworkUrl(url)) {
				webView.loadUrl(url);
			} else {
				webView.reload();
			}
		}
		return null;
	}
}
