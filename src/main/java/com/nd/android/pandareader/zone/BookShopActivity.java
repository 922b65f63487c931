/*
 * Shows the store in one web view driven by a six-tab bar, where indices 0 to 4 load fixed store
 * pages through loadTabUrl and index 5 opens the search view. onCreate sets up the web view, its
 * clients and the tabs, then loads the start URL or the first tab. The lifecycle methods share
 * state. lastNetwork lets onResume reload the current tab after a network change. skipReload lets
 * handleBack and onNewIntent suppress the next search reload. updateBackButton computes
 * backVisible and atHomePage, which onPause reads.
 */
package com.nd.android.pandareader.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.view.FlagProvider;
import com.nd.android.pandareader.common.view.OnPageChangeListener;
import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.home.SoftUpdateAlarm;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

public class BookShopActivity extends BaseBrowserActivity {
	/**
	 * Set true, along with fromLaunch, firstLoad and lastUpdated, in onCreate when the update
	 * interval has run out; nothing here clears them.
	 */
	public static boolean fromHomeCheck;
	public static boolean fromLaunch;
	/**
	 * Nulled in onDestroy; handleBack, onKeyDown and onNewIntent check it for null.
	 */
	WebGroup.InnerWebView webView;
	/**
	 * Only written to and read from the saved-state bundle under "last_select_index".
	 */
	private int lastSelectIndex;
	/**
	 * True when created from saved state; networkChanged then always reports no change.
	 */
	private boolean restored;
	/**
	 * Index 0 to 5 of the last tab chosen through switchTab; handleBack, onActivityResult and
	 * onResume reload from it.
	 */
	int selectedTab = 0;

	private boolean atHomePage = false;

	private boolean backVisible = false;

	/**
	 * Starts true. handleBack and onNewIntent set it false so the next onResume skips the search
	 * view reload, and onResume sets it back.
	 */
	private boolean skipReload = true;
	private String lastNetwork = null;
	public static boolean firstLoad;
	public static boolean lastUpdated;
	/**
	 * Created in onCreate before super.onCreate and resumed in each onResume.
	 */
	private NdActionManager actionHandler = null;
	/**
	 * Set when onNewIntent gets the search_book extra; not reset here.
	 */
	boolean searchRequested = false;
	private OnPageChangeListener tabListener = new BookShopTabListener(this);

	private OnTabChangeListener tabSelectListener = new BookShopTabChangeListener(this);

	private FlagProvider webViewListener = new ShopFlagProvider(this);

	/**
	 * Tabs 0 to 4 each log their event, clear atHomePage, load the tab page and clear history,
	 * closing the search view when it sits at its start. Tab 5 clears history and shows search
	 * without loading a page. Any other value does nothing.
	 */
	void switchTab(int paramInt) {
		switch (paramInt) {
		case 0:
			AppConstants.onEvent(this, AppConstants.EVENT_HOME, AppConstants.LABEL_HOME);
			this.atHomePage = false;
			this.selectedTab = 0;
			this.clearHistoryOnLoad = true;
			loadTabUrl(this.selectedTab);
			this.webView.clearHistory();
			if (isSearchAtStart()) {
				closeSearch();
			}
			break;
		case 1:
			AppConstants.onEvent(this, AppConstants.EVENT_NOVEL, AppConstants.LABEL_NOVEL);
			this.atHomePage = false;
			this.selectedTab = 1;
			this.clearHistoryOnLoad = true;
			loadTabUrl(this.selectedTab);
			this.webView.clearHistory();
			if (isSearchAtStart()) {
				closeSearch();
			}
			break;
		case 2:
			AppConstants.onEvent(this, AppConstants.EVENT_BOOK, AppConstants.LABEL_BOOK);
			this.atHomePage = false;
			this.selectedTab = 2;
			this.clearHistoryOnLoad = true;
			loadTabUrl(this.selectedTab);
			this.webView.clearHistory();
			if (isSearchAtStart()) {
				closeSearch();
			}
			break;
		case 3:
			AppConstants.onEvent(this, AppConstants.EVENT_MAGAZINE, AppConstants.LABEL_MAGAZINE);
			this.atHomePage = false;
			this.selectedTab = 3;
			this.clearHistoryOnLoad = true;
			loadTabUrl(this.selectedTab);
			this.webView.clearHistory();
			if (isSearchAtStart()) {
				closeSearch();
			}
			break;
		case 4:
			AppConstants.onEvent(this, AppConstants.EVENT_CARTOON, AppConstants.LABEL_CARTOON);
			this.atHomePage = false;
			this.selectedTab = 4;
			this.clearHistoryOnLoad = true;
			loadTabUrl(this.selectedTab);
			this.webView.clearHistory();
			if (isSearchAtStart()) {
				closeSearch();
			}
			break;
		case 5:
			AppConstants.onEvent(this, AppConstants.EVENT_SEARCH, AppConstants.LABEL_SEARCH);
			this.selectedTab = 5;
			this.webView.clearHistory();
			showSearch(true);
			break;
		}
	}

	/**
	 * Indices 1 to 4 map to their own URLs. Every other value, including 0 and the search tab 5,
	 * gets the home URL, so a network change seen in onResume while on the search tab loads the
	 * home page.
	 */
	void loadTabUrl(int paramInt) {
		String str;
		switch (paramInt) {
		case 1:
			str = AppConfig.URL_NOVEL;
			break;
		case 2:
			str = AppConfig.URL_BOOK;
			break;
		case 3:
			str = AppConfig.URL_MAGAZINE;
			break;
		case 4:
			str = AppConfig.URL_CARTOON;
			break;
		default:
			str = AppConfig.URL_HOME;
			break;
		}
		String str2 = CommonUtils.buildUrl(this, str);
		this.webView.loadUrl(str2);
	}

	/**
	 * Null counts as a network name. "wifi"→null and null→"wifi" are changes; null→null is not.
	 * The method always returns false in an instance restored from saved state. lastNetwork is
	 * set in onCreate and updated only on a change; onPause also overwrites it.
	 */
	private boolean networkChanged() {
		boolean isChanged = false;
		if (!this.restored) {
			String currNetwork = AppUtils.getNetworkName();
			if (currNetwork != null) {
				if (!currNetwork.equals(lastNetwork)) {
					isChanged = true;
				}
			} else if (lastNetwork != null) {
				isChanged = true;
			}
			if (isChanged) {
				lastNetwork = currNetwork;
			}
		}
		return isChanged;
	}

	@Override
	protected final WebGroup.InnerWebView getWebView() {
		// Looks the view up instead of using the webView field, so it works before onCreate has
		// set the field.
		return ((WebGroup) findViewById(R.id.shop_webview)).getWebView();
	}

	@Override
	public final NdActionHandler getActionHandler() {
		return this.actionHandler.getHandler();
	}

	/**
	 * backVisible and atHomePage are set here and read by
	 * onPause.
	 */
	@Override
	protected final void updateBackButton() {
		View localView = this.findViewById(R.id.back);
		if (localView != null) {
			// With search open, the button depends only on whether search is at its start.
			if (this.isSearchShowing()) {
				if (this.isSearchAtStart())
					localView.setVisibility(View.GONE);
				else
					localView.setVisibility(View.VISIBLE);
			} else if (this.atHomePage && this.webView.canGoBack()
					|| this.getIntent().getBooleanExtra("HomeBack", false)) {
				WebBackForwardList history = this.webView.copyBackForwardList();
				int currIndex;
				if (history != null
						&& (currIndex = history.getCurrentIndex()) > 0) {
					// The current entry is tested: if it is a home URL the button hides and the
					// page counts as home.
					WebHistoryItem backItem = history.getCurrentItem();
					if (backItem != null) {
						String backUrl = backItem.getUrl();
						if (isHomeUrl(backUrl)) {
							this.backVisible = false;
							this.atHomePage = true;
							localView.setVisibility(View.GONE);
							return;
						}
						// An error or blank page is judged by the entry before it, so an error
						// shown over the home page still hides the button.
						if ("file:///android_asset/NetConnectError.htm"
								.equals(backUrl) || "about:blank".equals(backUrl)) {
							currIndex--;
							WebHistoryItem item;
							if ((item = history.getItemAtIndex(currIndex)) != null
									&& isHomeUrl(backUrl = item.getUrl())) {
								this.backVisible = false;
								this.atHomePage = true;
								localView.setVisibility(View.GONE);
								return;
							}
						}
					}
				}
				// Also reached with no history or at index 0.
				this.backVisible = true;
				localView.setVisibility(View.VISIBLE);
			} else {
				// Neither at home with history nor asked for HomeBack, so the button hides and the
				// page counts as home.
				this.backVisible = false;
				this.atHomePage = true;
				localView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With search open it goes back only when search is past its start. Otherwise it goes back in
	 * history or, with none, reloads the current tab through switchTab. A null web view does
	 * nothing.
	 */
	@Override
	protected final void handleBack() {
		if (this.webView != null)
			if (this.isSearchShowing()) {
				if (!isSearchAtStart()) {
					this.skipReload = false;
					super.handleBack();
				}
			} else if (this.webView.canGoBack()) {
				this.skipReload = false;
				super.handleBack();
			} else {
				switchTab(this.selectedTab);
			}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshop;
	}

	/**
	 * Marks the download config visible, then looks at the activity at stack index 1. If it is the
	 * bookshelf this screen finishes, any other activity is switched to, and none does nothing.
	 */
	@Override
	protected final void openPrevious() {
		DownloadConfig ps = DownloadConfig.getInstance();
		ps.setVisible(true);
		ActivityStack.getActivity(0);
		BaseActivity preActivity = ActivityStack.getActivity(1);
		if (preActivity != null)
			if (preActivity != null
					&& preActivity instanceof BookShelfActivity)
				this.finish();
			else
				AppUtils.switchToActivity(this, preActivity.getClass());
	}

	/**
	 * Code 1000 loads a network logout_url from the result; otherwise the page reloads and, with
	 * no signed-in user, the tab page loads again. Code 1001 reloads if there is history, else
	 * restarts the tab when no user is signed in. Code 10 refreshes the back button unless search
	 * is showing. The base class sees every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			String logoutUrl = data == null ? null : data.getStringExtra("logout_url");
			if (TextUtils.isEmpty(logoutUrl)
					|| !URLUtil.isNetworkUrl(logoutUrl)) {
				this.webView.reload();
				if (!SessionManager.hasUser())
					this.loadTabUrl(this.selectedTab);
			} else {
				this.webView.loadUrl(logoutUrl);
			}
		} else if (requestCode == 1001) {
			if (this.webView.canGoBack())
				this.webView.reload();
			else if (!SessionManager.hasUser()) {
				this.switchTab(this.selectedTab);
			}
		} else if (requestCode == 10 && !this.isSearchShowing()) {
			this.updateBackButton();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sp = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
		long lastTime = sp.getLong("last_update", 0L);
		long interval = SoftUpdateAlarm.getUpdateInterval();
		// Due when no time was saved (0) or the interval has passed. Example: last 1000, interval
		// 3600000 and now 3601000 give 3601000 >= 3601000, so it is due.
		if (System.currentTimeMillis() >= lastTime + interval && lastTime > 0
				|| lastTime == 0) {
			BookShopActivity.lastUpdated = true;
			firstLoad = true;
			fromLaunch = true;
			fromHomeCheck = true;
		}
		// Rewritten on every create, so the interval counts from the last time this screen was
		// created, not from the last update.
		sp.edit().putLong("last_update", System.currentTimeMillis()).commit();
		this.setContentView(R.layout.shop_layout);
		this.actionHandler = new NdActionManager(this);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.restored = true;
			this.lastSelectIndex = savedInstanceState.getInt(
					"last_select_index", 0);
		}
		WebGroup shopView = (WebGroup) this.findViewById(R.id.shop_webview);
		this.webView = shopView.getWebView();
		WebSettings ws = this.webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSaveFormData(true);
		ws.setSavePassword(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(BookFileUtils.getRootPath() + File.separator + "temp");
		// 0 is WebSettings.LOAD_DEFAULT.
		ws.setCacheMode(0);
		BookShopUrlClient client = new BookShopUrlClient(this, this);
		client.setNdActionHandler(this.actionHandler.getHandler());
		client.setWebClientListener(this.webClientListener);
		this.webView.setWebViewClient(client);
		this.webView.setWebChromeClient(new BookShopChromeClient(this));
		this.webView.setFlagProvider(this.webViewListener);
		// Baseline for networkChanged; onPause refreshes it.
		this.lastNetwork = AppUtils.getNetworkName();
		try {
			// A start URL wins. Otherwise selectedTab is still 0 here, so the home page loads with
			// history cleared; indices outside 0 to 4 would load nothing.
			String initUrl = getStartUrl();
			if (initUrl != null)
				this.webView.loadUrl(initUrl);
			else {
				int tabIndex = this.selectedTab;
				this.clearHistoryOnLoad = true;
				switch (tabIndex) {
				case 0:
					this.loadTabUrl(this.selectedTab);
					break;
				case 1:
					this.loadTabUrl(this.selectedTab);
					break;
				case 2:
					this.loadTabUrl(this.selectedTab);
					break;
				case 3:
					this.loadTabUrl(this.selectedTab);
					break;
				case 4:
					this.loadTabUrl(this.selectedTab);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while loading hides the web view.
			this.webView.setVisibility(View.GONE);
		}
		TabGroup tabs = (TabGroup) findViewById(R.id.top_table_group);
		// Order matches switchTab: five text tabs, then the icon-only search tab at index 5.
		tabs.setTabs(new TabItem[] {
				new TabItem(ApplicationInit.appContext
						.getString(R.string.label_home)),
				new TabItem(ApplicationInit.appContext
						.getString(R.string.label_novel)),
				new TabItem(ApplicationInit.appContext
						.getString(R.string.label_book)),
				new TabItem(ApplicationInit.appContext
						.getString(R.string.label_magazine)),
				new TabItem(ApplicationInit.appContext
						.getString(R.string.label_cartoon)),
				new TabItem(null, R.drawable.btn_shop_search_selector)
		});
		tabs.showSeparators();
		tabs.setTitleTextSize();
		tabs.setTabTextColorRes(R.color.book_shop_title_text_selector);
		tabs.setTabBackground();
		// Tab height is the search button image width plus 14dp.
		tabs.setTabHeight(DrawableUtil.getImageInfo(R.drawable.shop_search_button).width
				+ AppUtils.dipToPx(14.0F));
		tabs.setTabClickListener(this.tabSelectListener);
		tabs.setPageChangeListener(this.tabListener);
		tabs.selectTab(0);
		tabs.bringToFront();
		this.findViewById(R.id.shop_titlebar).setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this
				.findViewById(R.id.shop_content).getLayoutParams();
		// With the title bar hidden, the content is offset 40dp from the top.
		lp.topMargin = AppUtils.dipToPx(40.0F);
		SoftUpdateAlarm.scheduleUpdate(this, 0);
		SoftUpdateAlarm.scheduleUpdate(this, 1);
		SoftUpdateAlarm.scheduleUpdate(this, 3);
		SoftUpdateAlarm.scheduleUpdate(this, 2);
		SoftUpdateAlarm.scheduleUpdate(this, 4);
		AppConstants.onPageStart(this);
		// If the download config is not yet paused, it is paused and the screen slides in from the
		// right; if it is already paused, from the left.
		if (DownloadConfig.getInstance().isPaused())
			this.overridePendingTransition(R.anim.slide_enter_left, R.anim.slide_exit_right);
		else {
			DownloadConfig.getInstance().pause();
			this.overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.webView = null;
	}

	/**
	 * Menu returns false without calling the base class. While search shows, back is reported
	 * consumed only when handleSearchBack returns false. Otherwise back steps back in the web view
	 * unless the page is a home or back-to-home URL or there is no history; an error page steps
	 * back two entries to skip itself. With no web view, back finishes the screen unless it is
	 * hosted in a Pandareader parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.isSearchShowing()) {
					if (!this.handleSearchBack()) {
						result = true;
					}
				} else if (this.webView != null) {
					String url = this.webView.getUrl();
					if (!this.isHomeUrl(url) && !this.isBackToHome(url)
							&& this.webView.canGoBack()) {
						if (this.isErrorPage(url))
							this.webView.goBackOrForward(-2);
						else {
							this.webView.goBack();
						}
						result = true;
					}
				} else {
					Activity parent = this.getParent();
					if (parent == null || !(parent instanceof Pandareader))
						this.finish();
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * The search_book extra selects the search tab. Otherwise a code_visit_url is loaded directly,
	 * closing search and clearing skipReload so onResume will not also reload search. Pending
	 * download data is started once and then cleared.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("search_book", false)) {
			this.searchRequested = true;
			TabGroup tags = (TabGroup) this.findViewById(R.id.top_table_group);
			if (tags != null)
				tags.selectTab(5);
		} else {
			String url = intent.getStringExtra("code_visit_url");
			if (!TextUtils.isEmpty(url)) {
				this.setStartUrl(url);
				if (this.webView != null) {
					if (isSearchShowing()) {
						closeSearch();
					}
					this.skipReload = false;
					this.webView.loadUrl(url);
					this.updateBackButton();
				}
			}
			if (DownloadConfig.getInstance().getDownloadData() != null) {
				NdActionRouter.startDownload(this, DownloadConfig
						.getInstance().getDownloadData());
				DownloadConfig.getInstance().setDownloadData(null);
			}
			if (DownloadConfig.getInstance().isPaused())
				this.overridePendingTransition(R.anim.slide_enter_left, R.anim.slide_exit_right);
			else {
				DownloadConfig.getInstance().pause();
				this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.backVisible) {
			this.atHomePage = false;
		}
		// Records the network at pause so the next onResume compares against it.
		this.lastNetwork = AppUtils.getNetworkName();
		AppConstants.onPageEnd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN.
		this.getWindow().setSoftInputMode(3);
		new BookShopHandler(this).sendEmptyMessageDelayed(0, 1000L);
		DownloadConfig ps = DownloadConfig.getInstance();
		// Hidden while this screen is shown; openPrevious sets it visible again.
		ps.setVisible(false);

		// Checked once: the check updates the remembered state
		boolean changed = this.networkChanged();
		if (changed) {
			// clearCache(false) keeps disk files and drops only the in-memory cache; then the
			// current tab reloads.
			this.webView.clearCache(false);
			this.loadTabUrl(this.selectedTab);
		}
		// The search view reloads only when it is past its start, no back navigation or new URL
		// happened since the last resume, and the network changed.
		if (this.isSearchShowing() && !this.isSearchAtStart() && this.skipReload && changed) {
			WebGroup seachView = (WebGroup) this
					.findViewById(R.id.search_webview);
			seachView.getWebView().reload();
		}
		this.skipReload = true;
		this.actionHandler.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("last_select_index", lastSelectIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSkinChanged(boolean restart) {
		super.onSkinChanged(restart);
		this.updateBackButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * On the search tab, selecting tab 0 leaves search; any other tab reloads the page in place.
	 */
	public final void reloadCurrentTab() {
		TabGroup tabs = (TabGroup) this.findViewById(R.id.top_table_group);
		if (tabs.getSelectedIndex() == 5)
			tabs.selectTab(0);
		else
			this.webView.reload();
	}
}
