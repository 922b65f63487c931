/*
 * Handles toolbar taps in ShowInfoBrowserActivity: back either leaves the browser or walks the web
 * history, and search opens the book shop in search mode.
 */
package com.nd.android.pandareader.zone;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityHelper;
import com.nd.android.pandareader_rmjdmm.R;

final class BrowserClickListener implements View.OnClickListener {
	final ShowInfoBrowserActivity activity;
	BrowserClickListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.onToolbarClick();

		switch (v.getId()) {
			case R.id.back:
				this.activity.beforeGoBack();

				String currentUrl =  this.activity.webView.getUrl();
				// Leaves the browser when the activity's currentUrl is null or equals the shown
				// page, when the page counts as home, or when no history is left.
				if (this.activity.currentUrl == null 
						|| this.activity.currentUrl.equals(currentUrl)
						|| this.activity.isBackToHome(currentUrl)
						|| !this.activity.webView.canGoBack())
					this.activity.exitBrowser();
				else {
					// A page flagged by shouldSkipBackPage is stepped over by going back two
					// entries instead of one.
					if (ShowInfoBrowserActivity.shouldSkipBackPage(currentUrl))
						this.activity.webView.goBackOrForward(-2);
					else
						this.activity.webView.goBack();
				}
				break;
			case R.id.shop_toolbar_search:
				Bundle bundle = new Bundle();
				bundle.putBoolean("search_book", true);
				ActivityHelper.startActivity(this.activity, BookShopActivity.class, bundle);
				ActivityHelper.applyTransition(this.activity);
				break;
		}
	}
}
