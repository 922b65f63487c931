/*
 * Builds a network-error page inside a caller's LinearLayout and toggles its visibility. create
 * inflates the error layout, adds it to the container and loads a bundled HTML page into a
 * JavaScript-enabled web view. It wires two paths back to the ReloadListener: a retry action
 * routed through the web view client, and a web load listener. Callers keep the returned object
 * and call show or hide on it.
 */
package com.nd.android.pandareader.plugin;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ZoneWebViewClient;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.ndaction.ReloadNdAction;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

public final class ErrorPageView {
	/**
	 * Throws RuntimeException when called off the main thread, and returns null without inflating
	 * anything when target is null.
	 */
	public static ErrorPageView create(Activity instance, LinearLayout target,
			ReloadListener listener) {
		ErrorPageView errorPage = null;

		if (!AppUtils.isMainThread()) {
			throw new RuntimeException("ErrorPage need to running in main thread!");
		}

		if (target != null) {
			errorPage = new ErrorPageView();
			errorPage.activity = instance;
			errorPage.container = target;
			errorPage.listener = listener;
			errorPage.errorView = (LinearLayout) View.inflate(
					ApplicationInit.appContext, R.layout.error_page, null);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

			// Each call adds a new view filling the container, so calling create twice on one
			// container stacks two error pages.
			errorPage.container.addView(errorPage.errorView, layoutParams);
			errorPage.webGroup = (WebGroup) errorPage.errorView.findViewById(R.id.error_webview);
			errorPage.webView = errorPage.webGroup.getWebView();
			WebSettings settings = errorPage.webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSaveFormData(false);
			settings.setSavePassword(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAppCacheEnabled(true);
			// App cache files go into a temp folder under the book root path.
			settings.setAppCachePath(BookFileUtils.getRootPath()
					+ File.separator + "temp");
			errorPage.webView
					.loadUrl("file:///android_asset/NetConnectError.htm");

			ZoneWebViewClient webViewClient = new ZoneWebViewClient(
					(BaseActivity) errorPage.activity);
			NdActionHandler actionHandler = new NdActionHandler();
			actionHandler
					.setListener(new ErrorPageRetryAction(errorPage));
			webViewClient.setNdActionHandler(actionHandler);

			errorPage.webView.setWebViewClient(webViewClient);
			errorPage.webView.setTag(ReloadNdAction.TAG_KEY,
					ReloadNdAction.URL_ACTION_RELOAD);
			errorPage.webView.setWebLoadListener(new ErrorPageLoadListener(errorPage));
			errorPage.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		return errorPage;
	}

	/**
	 * Package-visible so ErrorPageRetryAction and ErrorPageLoadListener can call reload through
	 * it.
	 */
	ReloadListener listener;
	private Activity activity;
	private WebGroup webGroup;
	private WebGroup.InnerWebView webView;
	private LinearLayout container;
	private LinearLayout errorView;

	/**
	 * Does nothing when no view was built; hide uses GONE so the page also gives up its layout
	 * space.
	 */
	public final void show() {
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public final void hide() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}
}
