/*
 * Decides what back does in the book shop's web view: with no history and no pending URL, it
 * reloads the selected tab and consumes the event.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.common.view.WebBackListener;
import com.nd.android.pandareader.common.view.WebGroup;

final class BookShopBackListener implements WebBackListener {
	final BookShopActivity activity;
	BookShopBackListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onBack(WebGroup.InnerWebView webView) {
		if (webView == this.activity.webView) {
			if (!webView.canGoBack()
					&& TextUtils.isEmpty(this.activity.getPendingUrl())) {
				this.activity.loadTabUrl(this.activity.selectedTab);
				return true;
			}
		}

		// False lets the back go on unhandled, also for any other web view.
		return false;
	}
}
