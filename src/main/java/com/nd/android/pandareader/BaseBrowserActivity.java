package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.view.PageLoadListener;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.common.view.WebLoadListener;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.ZoneWebViewClient;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.thirdpart.SearchListener;
import com.nd.android.pandareader.zone.thirdpart.SearchPanel;
import com.nd.android.pandareader_rmjdmm.R;

import java.net.URLEncoder;

/**
 * Base of the shop and the info browser. It keeps the start URL, shows the error page when a
 * load fails and loads the failed page again on reload, steps back through the web history, hosts
 * the search overlay (SearchPanel above R.id.search_webview), and reloads its page when it comes
 * back after a payment or a sign-in changed the account.
 */
public abstract class BaseBrowserActivity extends BaseActivity implements SearchListener {
	public static final String ERROR_PAGE_URL = "file:///android_asset/NetConnectError.htm";

	/** The results page of the shop search; the keyword is appended. */
	public static final String SEARCH_URL = ServerUrls
			.server("http://search.reader.example/Search/Index.aspx?mt=4&keyword=");

	/**
	 * Raised each time a payment, a sign-in or a sign-out changes the account; every browser
	 * compares it with the value its page was loaded under.
	 */
	private static int accountVersion = 0;

	private int pageAccountVersion = accountVersion;

	/** While set, the history is cleared once the page being loaded has finished. */
	protected boolean clearHistoryOnLoad = false;

	/** False for pages opened for a payment callback: they get no action handler and no search. */
	protected boolean ndActionEnabled = true;

	/** Read by the web view through a FlagProvider: while set, back does not go through the page. */
	public boolean flag = false;

	private String startUrl;

	/** A failed URL waiting to be loaded again from the error page. */
	private String pendingUrl;

	private SearchPanel searchPanel;

	private boolean searchAtStart = false;

	/** Index in the results' history of the first page of the current search. */
	private int searchFirstIndex = 0;

	private View inlineLoading;

	protected PageLoadListener webClientListener = new PageLoadListener() {
		@Override
		public void showLoading() {
			showInlineLoading();
		}

		@Override
		public void hideLoading() {
			hideInlineLoading();
			WebView webView = getWebView();
			if (clearHistoryOnLoad && webView != null) {
				clearHistoryOnLoad = false;
				webView.clearHistory();
			}
			if (webView != null && !isErrorPage(webView.getUrl())) {
				pendingUrl = null;
			}
			updateBackButton();
		}

		@Override
		public void onPageReset() {
			hideInlineLoading();
			showErrorPage();
		}

		@Override
		public boolean shouldOverrideUrl(String url) {
			return false;
		}
	};

	private WebLoadListener reloadListener = new WebLoadListener() {
		@Override
		public boolean onLoad(WebGroup.InnerWebView view) {
			// A reload on the error page loads the page that failed.
			if (isErrorPage(view.getUrl()) && !TextUtils.isEmpty(pendingUrl)) {
				view.loadUrl(pendingUrl);
				return true;
			}
			return false;
		}
	};

	protected abstract WebGroup.InnerWebView getWebView();

	public abstract NdActionHandler getActionHandler();

	protected abstract void updateBackButton();

	/**
	 * A payment changed the account: pages show the new state when their browser comes back.
	 */
	public static void notifyPaymentChanged() {
		accountVersion++;
	}

	/**
	 * Signing in for the day changed the account's coins; pages are loaded again as after a
	 * payment.
	 */
	public static void onSignSucceeded() {
		accountVersion++;
	}

	/** An account signed in or out: pages are loaded again with the new session. */
	public static void notifySessionChanged() {
		accountVersion++;
	}

	/**
	 * The error page and a blank page are stepped over when going back.
	 */
	public static boolean shouldSkipBackPage(String url) {
		return ERROR_PAGE_URL.equals(url) || "about:blank".equals(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ndActionEnabled = !getIntent().getBooleanExtra("CODE_ON_CALLBACK", false);
		this.startUrl = getIntent().getStringExtra("code_visit_url");
		this.inlineLoading = findViewById(R.id.zone_load);
		WebGroup.InnerWebView webView = getWebView();
		if (webView != null) {
			webView.setWebLoadListener(this.reloadListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.pageAccountVersion != accountVersion) {
			this.pageAccountVersion = accountVersion;
			WebView webView = getWebView();
			String url = webView == null ? null : webView.getUrl();
			String current = url != null && url.startsWith("http") ? CommonUtils.refreshSessionUrl(url) : url;
			if (!TextUtils.isEmpty(url) && !url.equals(current)) {
				webView.loadUrl(current); // the page as the session now in use sees it
			} else if (!TextUtils.isEmpty(url)) {
				webView.reload();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (this.searchPanel != null) {
			this.searchPanel.destroy();
			this.searchPanel = null;
		}
		super.onDestroy();
	}

	/**
	 * Back: the search overlay first, then the web history, then the previous screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSearchShowing()) {
				if (!handleSearchBack()) {
					return true;
				}
			} else {
				WebView webView = getWebView();
				if (webView != null && webView.canGoBack()) {
					handleBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public final String getStartUrl() {
		return this.startUrl;
	}

	public final void setStartUrl(String url) {
		this.startUrl = url;
	}

	public final String getPendingUrl() {
		return this.pendingUrl;
	}

	public final boolean isErrorPage(String url) {
		return ERROR_PAGE_URL.equals(url);
	}

	/**
	 * The start pages of the shop tabs, with or without the parameters added to them.
	 */
	public final boolean isHomeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String[] homes = { AppConfig.URL_HOME, AppConfig.URL_NOVEL, AppConfig.URL_BOOK,
				AppConfig.URL_MAGAZINE, AppConfig.URL_CARTOON };
		for (int i = 0; i < homes.length; i++) {
			if (url.startsWith(homes[i])) {
				return true;
			}
		}
		return false;
	}

	protected boolean isBackToHome(String url) {
		return false;
	}

	/**
	 * One step back in the visible web view; the error page is stepped over with the page that
	 * failed. With no history the previous screen opens.
	 */
	protected void handleBack() {
		WebView webView = isSearchShowing() ? getSearchWebView() : getWebView();
		if (webView != null && webView.canGoBack()) {
			if (shouldSkipBackPage(webView.getUrl()) && webView.canGoBackOrForward(-2)) {
				webView.goBackOrForward(-2);
			} else {
				webView.goBack();
			}
		} else if (isSearchShowing()) {
			closeSearch();
		} else {
			openPrevious();
		}
		updateBackButton();
	}

	protected void openPrevious() {
		exitBrowser();
	}

	/**
	 * Leaves the browser. Inside the home screen the shop takes its place.
	 */
	public void exitBrowser() {
		Activity parent = getParent();
		if (parent instanceof Pandareader && !(this instanceof BookShopActivity)) {
			ActivityHelper.startActivity(this, BookShopActivity.class, new Bundle());
			ActivityHelper.destroy(this);
		} else {
			finish();
		}
	}

	/**
	 * Called before the back button steps back: the page stops loading.
	 */
	public void beforeGoBack() {
		WebView webView = getWebView();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	/**
	 * Any tap on the toolbar closes the soft keyboard.
	 */
	public void onToolbarClick() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	/**
	 * True when the page shows its own loading indicator instead of the waiting dialog.
	 */
	public final boolean isInlineLoading() {
		return this.inlineLoading != null;
	}

	public final void showInlineLoading() {
		if (this.inlineLoading != null) {
			this.inlineLoading.setVisibility(View.VISIBLE);
		}
	}

	final void hideInlineLoading() {
		if (this.inlineLoading != null) {
			this.inlineLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideWaiting() {
		hideInlineLoading();
		super.hideWaiting();
	}

	/**
	 * Keeps the URL that failed and shows the error page in its place.
	 */
	final void showErrorPage() {
		WebView webView = getWebView();
		if (webView == null) {
			return;
		}
		String url = webView.getUrl();
		if (!TextUtils.isEmpty(url) && !isErrorPage(url)) {
			this.pendingUrl = url;
		}
		webView.loadUrl(ERROR_PAGE_URL);
	}

	// ----- search overlay -----

	private WebGroup.InnerWebView getSearchWebView() {
		WebGroup group = (WebGroup) findViewById(R.id.search_webview);
		return group == null ? null : group.getWebView();
	}

	/**
	 * Opens the search overlay; atStart marks it as the screen the user started from, so back
	 * does not close it.
	 */
	public final void showSearch(boolean atStart) {
		ViewGroup container = (ViewGroup) findViewById(R.id.search_layout);
		if (container == null) {
			return;
		}
		if (this.searchPanel == null) {
			this.searchPanel = SearchPanel.create((ViewGroup) findViewById(R.id.search_panel));
			this.searchPanel.setCallback(this);
			WebGroup.InnerWebView searchView = getSearchWebView();
			if (searchView != null) {
				WebSettings ws = searchView.getSettings();
				ws.setJavaScriptEnabled(true);
				ZoneWebViewClient client = new ZoneWebViewClient(this);
				if (this.ndActionEnabled) {
					client.setNdActionHandler(getActionHandler());
				}
				searchView.setWebViewClient(client);
			}
		}
		this.searchAtStart = atStart;
		container.setVisibility(View.VISIBLE);
		showSearchResults(false);
		this.searchPanel.show(true);
		updateBackButton();
	}

	public final void closeSearch() {
		View container = findViewById(R.id.search_layout);
		if (this.searchPanel != null) {
			this.searchPanel.hide();
		}
		if (container != null) {
			container.setVisibility(View.GONE);
		}
		this.searchAtStart = false;
		updateBackButton();
	}

	public final boolean isSearchShowing() {
		View container = findViewById(R.id.search_layout);
		return container != null && container.getVisibility() == View.VISIBLE;
	}

	public final boolean isSearchAtStart() {
		return isSearchShowing() && this.searchAtStart;
	}

	/**
	 * Back inside the search overlay: through the results' history, then from the results to the
	 * panel, then out of the overlay unless it is the start screen. Returns false when back was
	 * used here.
	 */
	public final boolean handleSearchBack() {
		WebGroup.InnerWebView searchView = getSearchWebView();
		boolean showingResults = searchView != null && searchView.getVisibility() == View.VISIBLE;
		if (showingResults && searchView.canGoBack()
				&& searchView.copyBackForwardList().getCurrentIndex() > this.searchFirstIndex) {
			searchView.goBack();
			return false;
		}
		if (showingResults) {
			showSearchResults(false);
			if (this.searchPanel != null) {
				this.searchPanel.show(false);
			}
			updateBackButton();
			return false;
		}
		if (!this.searchAtStart) {
			closeSearch();
			return false;
		}
		return true;
	}

	private void showSearchResults(boolean show) {
		WebGroup.InnerWebView searchView = getSearchWebView();
		if (searchView != null) {
			searchView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads the results page for the keyword below the panel.
	 */
	@Override
	public void onSearch(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		WebGroup.InnerWebView searchView = getSearchWebView();
		if (searchView == null) {
			return;
		}
		if (this.searchPanel != null) {
			this.searchPanel.hide();
		}
		showSearchResults(true);
		searchView.clearHistory();
		this.searchFirstIndex = searchView.copyBackForwardList().getSize();
		searchView.loadUrl(SEARCH_URL + URLEncoder.encode(keyword));
		updateBackButton();
	}

	@Override
	public void onModeChanged(String modeLabel) {
		TextView title = (TextView) findViewById(R.id.name_label);
		if (title != null) {
			title.setText(modeLabel);
		}
	}
}
