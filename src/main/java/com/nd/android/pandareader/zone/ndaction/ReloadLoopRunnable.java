/*
 * Polls every 5 seconds while NdActionRouter.enabled is true, asking the SDK for the account list
 * with a ReloadCallback that reloads the page on event 0. The poll count lives on the owning
 * router, not on this runnable.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

final class ReloadLoopRunnable implements Runnable {
	private final WebView webView;
	final NdActionRouter owner;
	ReloadLoopRunnable(NdActionRouter owner, WebView webView) {
		super();
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public final void run() {
		while (NdActionRouter.enabled) {
			try {
				Thread.sleep(5000L);
			} catch (Exception ex) {
				Logger.error(ex);
			}
			EventDispatcher eventDispatcher = new EventDispatcher();
			eventDispatcher.setListener(new ReloadCallback(this, webView));
			owner.getActivity();
			SdkEntry.getInstance();
			SdkEntry.requestAccountList(owner.getActivity(), eventDispatcher);
			// gives up after the sixth poll
			if (owner.reloadCount++ >= 5) {
				Wait.dismiss();
				NdActionRouter.disableActions();
				if (webView != null) {
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.reload();
						}
					});
				}
			}
		}
	}
}
