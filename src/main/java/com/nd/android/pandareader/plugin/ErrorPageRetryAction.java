/*
 * Action listener given to the error page's web view client; starting the action calls the page's
 * reload listener.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.zone.ndaction.NdActionListener;

final class ErrorPageRetryAction extends NdActionListener {
	final ErrorPageView errorPage;

	ErrorPageRetryAction(ErrorPageView errorPageView) {
		this.errorPage = errorPageView;
	}

	@Override
	public final void onStart() {
		errorPage.listener.reload();
	}
}
