/*
 * Turns the parsed url into a book path and builds a url from AppConfig.baseUrl with mt=4, the
 * mobile key and the session token. It then encodes and normalizes that url and opens it in the
 * WebView when the host is ShowInfoBrowserActivity, or through AppUtils otherwise, returning 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;

public class VisitNdAction extends NdAction {

	@Override
	protected final int process(WebView webView, ActionParser params,
			NdActionHandler callback) {
		super.process(webView, params, callback);

		String url = params.getUrl();
		String bookIndex = BookParser.parsePath(url);
		// A url with no parsable book path becomes null, so the encoding step below is skipped.
		if (null != bookIndex && !bookIndex.equals("")) {
			url = AppUtils.normalizeUrl(AppConfig.baseUrl + bookIndex + "&mt=4&mobilekey="
					+ MobileKeyProvider.getMobileKey(ApplicationInit.appContext)
					+ "&sessionid=" + SessionManager.getSessionToken());
		} else {
			url = null;
		}

		if (!TextUtils.isEmpty(url)) {
			getActivity();
			url = AppUtils.normalizeUrl(CommonUtils.encodeUrl(url));
		}

		// Load inside the in-app browser when possible, otherwise hand the URL off
		if (webView != null && getActivity() instanceof ShowInfoBrowserActivity){
			webView.loadUrl(url);
		}else{
			AppUtils.openUrl(getActivity(), url);
		}


		// The result is 0 whichever way the url was opened.
		return 0;
	}

	@Override
	public final String getActionName() {
		return "visit";
	}
}
