/*
 * Web load listener for the error page: each onLoad asks the page's reload listener to reload and
 * returns false.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.common.view.WebLoadListener;

final class ErrorPageLoadListener implements WebLoadListener {
	ErrorPageLoadListener(ErrorPageView errorPageView) {
		this.errorPage = errorPageView;
	}

	final ErrorPageView errorPage;

	@Override
	public final boolean onLoad(WebGroup.InnerWebView view) {
		errorPage.listener.reload();
		return false;
	}
}
