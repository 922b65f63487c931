/*
 * Listener for the account-list request made by ReloadLoopRunnable; event 0 reloads the WebView if
 * one was given, and every other event is ignored.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.sdk.EventListener;

final class ReloadCallback implements EventListener {
	private final WebView webView;
	final ReloadLoopRunnable owner;
	ReloadCallback(ReloadLoopRunnable owner, WebView webView) {
		super();
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public final void onEvent(int event, Object data) {
		switch (event) {
		case 0:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			break;
		}
	}
}
