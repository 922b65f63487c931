/*
 * Exercises BookShopActivity, built fresh for each test in setUp, mostly through the WebViewClient
 * on its web view. Links are fed to shouldOverrideUrlLoading, and the activities started, URLs
 * loaded, broadcasts sent and dialogs shown are read back through Robolectric shadows. Tests that
 * need the network start StubServer and then poll, idling the main looper and sleeping between
 * rounds until a result shows up. The After step clears the session and the user, so a sign-in in
 * one test does not carry into the next.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.AboutActivity;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.tencent.mm.sdk.openapi.k;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The shop screen: its tabs, the links its pages send, its search and the advert it fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShopActivityTest {
    /**
     * Kept so a test can pause and resume the same shop while another screen is in front.
     */
    private ActivityController<BookShopActivity> controller;
    private BookShopActivity shop;

    @Before
    public void setUp() {
        NdActionRouter.cancelTimer();
        controller = Robolectric.buildActivity(BookShopActivity.class).setup();
        shop = controller.get();
    }

    @After
    public void signOut() {
        // Both are cleared because the sign-in test leaves a session whose token shows up in the
        // URLs the shop loads.
        SessionManager.clearSession();
        SessionManager.setUser(null, null);
    }

    /**
     * A Robolectric web view fetches nothing, so the shadow's record of the last URL passed to it
     * stands for the page shown.
     */
    private String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(shop.webView).getWebViewClient();
    }

    @Test
    public void eachTabLoadsItsPage() {
        // startsWith is used because a loaded URL can carry more than the page's base address,
        // such as the session id the sign-in test checks for.
        assertTrue(loaded(shop.webView), loaded(shop.webView).startsWith(AppConfig.URL_HOME));
        TabGroup tabs = (TabGroup) shop.findViewById(R.id.top_table_group);
        String[] pages = { AppConfig.URL_HOME, AppConfig.URL_NOVEL, AppConfig.URL_BOOK, AppConfig.URL_MAGAZINE,
                AppConfig.URL_CARTOON };
        // Walking from the last page back to the first makes every click switch away from the tab
        // clicked before it, ending on tab 0.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.clickTab(i);
            assertTrue(loaded(shop.webView), loaded(shop.webView).startsWith(pages[i]));
        }
        // The last tab opens the search instead of a page.
        tabs.clickTab(5);
        assertTrue(shop.isSearchShowing());
    }

    @Test
    public void aPlainLinkOpensTheInfoBrowserAnActionLinkRunsHere() {
        // True means the shop dealt with the link itself instead of letting the web view load it;
        // a plain http link starts ShowInfoBrowserActivity with the URL and the from_book_shop
        // flag.
        assertTrue(client().shouldOverrideUrlLoading(shop.webView, "http://books.example/detail.aspx?id=3"));
        Intent info = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("http://books.example/detail.aspx?id=3", info.getStringExtra("code_visit_url"));
        assertTrue(info.getBooleanExtra("from_book_shop", false));

        // An ndaction link is run by the shop itself; about() starts AboutActivity.
        assertTrue(client().shouldOverrideUrlLoading(shop.webView, "ndaction:about()"));
        assertEquals(AboutActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedActionStaysOnItsPageInTheApp() {
        String page = loaded(shop.webView);
        // no WeChat on the device: the share is refused
        assertTrue(client().shouldOverrideUrlLoading(shop.webView, "ndaction:shareweixin(5,1001,http%3A%2F%2Fbooks.example%2F)"));
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertEquals(page, loaded(shop.webView));
    }

    @Test
    public void withWeChatABooksPageIsSharedToTheTimelineWithItsInfo() throws Exception {
        StubServer.start();
        // Registers free blocks for "/" so that storage-space checks pass while the book info and
        // cover are saved.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // room for the book info and cover fetched
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 0x21020001;
        // Same package name and version code as in the entry-activity test, so the share is
        // allowed this time.
        shadowOf(shop.getPackageManager()).installPackage(weChat);
        assertTrue(client().shouldOverrideUrlLoading(shop.webView, "ndaction:shareweixin(5,1001,http://books.example/1001)"));
        // the share menu: a chat or the timeline
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Position 1 is the second menu entry.
        menu.performItemClick(null, 1, 1);
        k sent = null;
        // Each round rescans every broadcast sent so far for one aimed at com.tencent.mm that
        // carries the command type extra; it stops after at most 100 rounds.
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (Intent intent : shadowOf(shop.getApplication()).getBroadcastIntents()) {
                if ("com.tencent.mm".equals(intent.getPackage()) && intent.hasExtra("_wxapi_command_type")) {
                    sent = new k();
                    sent.fromBundle(intent.getExtras());
                }
            }
        }
        // A non-empty thumbData shows that a cover image was fetched and attached, and the page
        // URL from the link is passed on unchanged.
        assertEquals(1, sent.c);
        assertEquals("Reading The Lighthouse Keeper", sent.b.title);
        assertEquals("http://books.example/1001", sent.b.mediaObject.webpageUrl);
        assertTrue(sent.b.thumbData.length > 0);
    }

    @Test
    public void backStepsThroughTheWebHistoryUntilTheTabPage() {
        // The go action is consumed and loads its URL in the shop's own web view instead of
        // opening another screen.
        assertTrue(client().shouldOverrideUrlLoading(shop.webView, "ndaction:go(http://books.example/list.aspx?id=4)"));
        assertEquals("http://books.example/list.aspx?id=4", loaded(shop.webView));
        // The page has history behind it (a Robolectric web view keeps none of its own).
        shadowOf(shop.webView).setCanGoBack(true);
        // Back is consumed (true) and becomes exactly one goBack on the web view while it reports
        // history.
        assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(shop.webView).getGoBackInvocations());
    }

    @Test
    public void aFailedPageShowsTheErrorPageAndReloadTriesItAgain() {
        String page = loaded(shop.webView);
        // Reporting an error for the current page makes the client load the error page in its
        // place.
        client().onReceivedError(shop.webView, -2, "no network", page);
        assertEquals(BaseBrowserActivity.ERROR_PAGE_URL, loaded(shop.webView));
        // The error page's retry link reloads: the page that failed is asked for again.
        shop.webView.reload();
        assertEquals(page, loaded(shop.webView));
    }

    @Test
    public void aSearchOpensTheResultsPage() {
        // Opens the search panel directly instead of through the last tab.
        shop.showSearch(false);
        EditText input = (EditText) shop.findViewById(R.id.search_word);
        input.setText("dragon");
        shop.findViewById(R.id.btn_search).performClick();
        // Runs the work the search click posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        WebGroup results = (WebGroup) shop.findViewById(R.id.search_webview);
        assertTrue(results.getWebView().isShown());
        // The results page is SEARCH_URL with the typed word appended.
        assertEquals(BaseBrowserActivity.SEARCH_URL + "dragon", loaded(results.getWebView()));

        // Back leaves the results for the panel, then closes the search.
        assertFalse(shop.handleSearchBack());
        assertFalse(shop.handleSearchBack());
        assertFalse(shop.isSearchShowing());
    }

    @Test
    public void onWifiTheShopFetchesTheAdvertThatTheAdPageShows() throws Exception {
        StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test name ties the advert fetch to Wi-Fi, so the active network is set to a
        // connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The test builds this AdView itself, so hasAd turning true shows it can reach the advert
        // the shop fetched.
        AdView adPage = new AdView(shop);
        // the shop checks the adverts a second after it shows
        for (int i = 0; i < 100 && !adPage.hasAd(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Polling stops after at most 100 rounds, so a fetch that never finishes fails here.
        assertTrue(adPage.hasAd());
    }

    @Test
    public void aSignInLoadsTheShopPageAndTheAccountTabAgainWithTheNewUser() throws Exception {
        StubServer.start();
        ActivityController<UserGradeActivity> tab = Robolectric.buildActivity(UserGradeActivity.class).setup();
        // The account tab is built while nobody is signed in, so it shows its login layout.
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.layout_login).getVisibility());
        // Both screens are paused while the login screen is in front and resumed afterwards, as
        // they would be when the user comes back to them.
        controller.pause();
        tab.pause();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.input_user)).setText("shopper" + System.nanoTime() % 1000000);
        ((TextView) login.findViewById(R.id.input_pwd)).setText("secret");
        login.findViewById(R.id.check_auto).performClick(); // the device's later starts stay signed out
        login.findViewById(R.id.login).performClick();
        // The sign-in goes to the stub server; each round idles 100 ms and sleeps 50 ms until the
        // login screen is finishing, for at most 100 rounds.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        controller.resume();
        tab.resume();
        // After it resumes, the shop's page is loaded again and its URL ends with the new session
        // token.
        assertTrue(loaded(shop.webView), loaded(shop.webView).endsWith("sessionid=" + SessionManager.getSessionToken()));
        // The account tab may need several rounds to load the new user before it shows its pager.
        for (int i = 0; i < 100 && tab.get().findViewById(R.id.layout_pager).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.layout_pager).getVisibility());
    }
}
