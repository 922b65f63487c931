/*
 * Shows JavaScript alerts from info browser pages as short toasts and confirms them at once.
 */
package com.nd.android.pandareader.zone;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public final class InfoBrowserChromeClient extends WebChromeClient {
	final ShowInfoBrowserActivity activity;
	public InfoBrowserChromeClient(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// After an alert from a question or reward comment post, the history is cleared, so the
		// back button in BrowserClickListener finds no history and exits the browser.
		if (url.endsWith("NewResComment.ashx?action=postquestion")
				|| url.endsWith("action=postrewardcomment")) {
			this.activity.webView.clearHistory();
		}

		Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
		result.confirm();
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}
}
