/*
 * Shows an info page in the store layout, with a web view and a fixed back button. onCreate loads
 * the start URL and keeps it in currentUrl, which isBackToHome compares against. The search button
 * and action handling are on only when ndActionEnabled is set. onPause saves the network name, and
 * onResume, or a new intent without a URL, reloads the page and refreshes the login for its domain
 * when the network differs.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

public class ShowInfoBrowserActivity extends BaseBrowserActivity {
	WebGroup.InnerWebView webView;
	private String infoTitle;
	/**
	 * Created in onCreate before super.onCreate; its handler is used only when ndActionEnabled is
	 * set.
	 */
	private NdActionManager actionManager;
	private String lastNetwork;
	String currentUrl;
	private View.OnClickListener clickListener;

	public ShowInfoBrowserActivity() {
		super();
		this.infoTitle = "";
		this.lastNetwork = null;
		this.currentUrl = "";
		this.clickListener = new BrowserClickListener(this);

		this.actionManager = null;
	}

	/**
	 * A null or empty lastNetwork counts as no change, so nothing reloads before the first pause.
	 * Otherwise any difference counts, including a current name of null. It never updates
	 * lastNetwork; only onPause does.
	 */
	private boolean isNetworkChanged() {
		boolean isChanged = false;
		if (!TextUtils.isEmpty(this.lastNetwork)) {
			String network = AppUtils.getNetworkName();
			isChanged = true;
			if (this.lastNetwork.equals(network)) {
				isChanged = false;
			}
		}

		return isChanged;
	}

	@Override
	protected final WebGroup.InnerWebView getWebView() {
		return ((WebGroup) findViewById(R.id.shop_webview)).getWebView();
	}

	/**
	 * Null when ndActionEnabled is off.
	 */
	@Override
	public final NdActionHandler getActionHandler() {
		NdActionHandler result = null;
		if (ndActionEnabled)
			result = this.actionManager.getHandler();
		return result;
	}

	/**
	 * Empty, so the back button set visible in onCreate stays as it is.
	 */
	@Override
	protected final void updateBackButton() {
	}

	/**
	 * Only error pages can lead home. Histories of two entries or fewer count as home; longer ones
	 * compare the entry before the last with the start URL. Example: [start, page, error] compares
	 * page, so false; [start, start, error] gives true.
	 */
	@Override
	protected final boolean isBackToHome(String url) {
		if (!this.isErrorPage(url))
			return false;
		String lastUrl = null;
		WebBackForwardList history = this.webView.copyBackForwardList();
		if (history.getSize() <= 2)
			return true;
		if (history != null && history.getSize() > 1) {
			lastUrl = history.getItemAtIndex(history.getSize() - 2).getUrl()
					.toString();
		}
		if (this.currentUrl.equals(lastUrl))
			return true;

		return false;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.info_browser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.shop_layout);
		this.actionManager = new NdActionManager(this);
		super.onCreate(savedInstanceState);
		this.webView = ((WebGroup) this.findViewById(R.id.shop_webview)).getWebView();
		WebSettings ws = this.webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Unlike the store screen, form data is not saved.
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(BookFileUtils.getRootPath() + File.separator + "temp");
		ZoneWebViewClient client = new ZoneWebViewClient(this);
		if (ndActionEnabled)
			client.setNdActionHandler(this.actionManager.getHandler());
		client.setWebClientListener(this.webClientListener);
		this.webView.setWebViewClient(client);
		this.webView.setWebChromeClient(new InfoBrowserChromeClient(this));
		this.webView.setFlagProvider(new BrowserFlagProvider(this));
		try {
			String initUrl = getStartUrl();
			if (initUrl != null)
				this.webView.loadUrl(initUrl);
		} catch (Exception e) {
			this.webView.setVisibility(View.GONE);
		}

		if (ndActionEnabled) {
			this.findViewById(R.id.shop_toolbar_search).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.shop_toolbar_search).setOnClickListener(
					this.clickListener);
		} else {

			this.findViewById(R.id.shop_toolbar_search)
					.setVisibility(View.GONE);

		}
		// Leaves 75dp on each side of the title label.
		this.findViewById(R.id.name_label).setPadding(
				AppUtils.dipToPx(75.0f),
				this.findViewById(R.id.name_label).getPaddingTop(),
				AppUtils.dipToPx(75.0f),
				this.findViewById(R.id.name_label).getPaddingBottom());
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		this.findViewById(R.id.back).setOnClickListener(this.clickListener);
		// Recorded after loading; isBackToHome compares history against it.
		this.currentUrl = getStartUrl();
	}

	/**
	 * Back from a text search or from the store triggers the back button's click handler and is
	 * consumed. The delete key is consumed with no action. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (this.getIntent().getBooleanExtra("code_text_search", false)
						|| this.getIntent().getBooleanExtra("from_book_shop", false))) {
			this.findViewById(R.id.back).performClick();
		} else if (keyCode != KeyEvent.KEYCODE_DEL) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent so getIntent and later onKeyDown read the new extras.
		this.setIntent(intent);
		String url = this.getIntent().getStringExtra("code_visit_url");
		if (!TextUtils.isEmpty(url)) {
			if (this.webView != null) {
				this.webView.loadUrl(url);
			}
		} else if (this.isNetworkChanged() && this.webView != null) {

			url = this.webView.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// LoginTask.refresh gets the current page's domain before the reload.
				LoginTask.refresh(CommonUtils.getDomain(url));
			}

			this.webView.reload();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.lastNetwork = AppUtils.getNetworkName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.actionManager.resume();
		if (this.isNetworkChanged() && this.webView != null) {
			String url = this.webView.getUrl();
			if (!TextUtils.isEmpty(url)) {
				LoginTask.refresh(CommonUtils.getDomain(url));
			}
			this.webView.reload();

		}
	}

	@Override
	public void onSkinChanged(boolean restart) {
		super.onSkinChanged(restart);
	}
}
