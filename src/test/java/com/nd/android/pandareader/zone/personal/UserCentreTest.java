/*
 * Runs the user-centre pages end to end against the stub server. Each test signs in a new reader
 * and prepares server data with fetch, such as favourites, a sign-in or messages from other
 * readers. It then opens a page through open(), which calls PersonalHelper.toMetaDeatil from a
 * host activity, captures the MetaDetailActivity Intent that starts and builds that activity.
 * Pages load their data in the background and answer on the main looper, so each check waits with
 * await, which MetaDetailRetractorTest also uses. rows() counts a list's own rows without any
 * footer, which is how the message tests tell pages of 20 apart.
 */
package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Looper;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Encryptor;
import com.nd.netprotocol.NdPersonalData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The user-centre pages as the account tab opens them for a new reader of the stub server:
 * PersonalHelper.toMetaDeatil starts MetaDetailActivity on an entry, whose page pulls its data.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Name of the reader signed in for the current test; the entry summary and the messages other
     * readers send are addressed to it.
     */
    private String user;

    @BeforeClass
    public static void startServer() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
    }

    @Before
    public void signIn() {
        user = "centre" + System.nanoTime() % 1000000;
        // SessionManager holds this session for the requests the pages make.
        SessionManager.setSessionToken(signIn(user));
    }

    @After
    public void signOut() {
        SessionManager.clearSession();
    }

    /** Signs the named reader in (a new name makes the account) and returns the session. */
    static String signIn(String name) {
        LoginParam param = new LoginParam();
        param.setUserName(name);
        // The password is encrypted as the login request expects before LoginTask builds the
        // address.
        param.setPassword(Encryptor.getInstance().encrypt("n7=7=7d", "secret"));
        return LoginTask.parseSessionId(fetch(LoginTask.buildUrl(param)));
    }

    /**
     * Returns the body of the address after passing it through ServerUrls.server; tests use it to
     * change server data directly.
     */
    static String fetch(String url) {
        return DownloadManager.getInstance(DownloadType.get).fetch(ServerUrls.server(url), -1);
    }

    /** Runs the main looper until done holds (the app's background work answers on it). */
    static void await(BooleanSupplier done) {
        // Ten seconds of real time at most, polled every 20 ms; running past that fails with timed
        // out.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work posted together with the awaited result
        // also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the page of meta as the account tab does, and returns the screen showing it. */
    private MetaDetailActivity open(MetaDetail.Meta meta) {
        // A bare activity to start from; the Intent it started is read back with shadowOf.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // MetaDetail supplies the entry for meta, which then gets its template and a parent
        // summary with a success code and this reader's nickname.
        NdPersonalData.Entry entry = MetaDetail.getNdPersonalDataEntry(meta);
        if (meta == MetaDetail.Meta.templ2) {
            // The account tab's entries of the second template show this page.
            entry.templet = NdPersonalData.Entry.Templet.temp2;
        }
        // The signed-in user's summary the entry came with.
        entry.parent = new NdPersonalData(("<root><resultState><code>10000</code></resultState><data><nickName>" + user
                + "</nickName></data></root>").getBytes());
        PersonalHelper.toMetaDeatil(host, entry, null, 1000);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MetaDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MetaDetailActivity.class, intent).setup().get();
    }

    @Test
    public void accountShowsBalanceAndRows() {
        MetaDetailActivity activity = open(MetaDetail.Meta.accound);
        View page = activity.getMetaDetail().getView();
        android.view.ViewGroup rows = (android.view.ViewGroup) page.findViewById(R.id.panel_account);
        // The panel holds one child besides its rows, so two rows means a child count of three.
        await(() -> rows.getChildCount() - 1 == 2);
        // A new reader starts with 0 coins.
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_total_coin)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_bottom).getVisibility());
    }

    @Test
    public void anUrgeExchangeSpendsTheDaysCoinsAndIsListedAsAPayment() {
        // The day's sign-in gives the coins of the first exchange option, which the page preselects.
        fetch("http://reader.example/Service/Sign.ashx?mt=4&action=sign&sessionid=" + SessionManager.getSessionToken());
        HastenMetaDetail hasten = (HastenMetaDetail) open(MetaDetail.Meta.hasten).getMetaDetail();
        // Waits until the page has an option in tagEntry before pressing the bottom button.
        await(() -> hasten.tagEntry != null);
        hasten.getView().findViewById(R.id.btn_bottom).performClick();
        // The exchange is confirmed only by the toast text.
        await(() -> "1 urge tickets for 5 coins.".equals(ShadowToast.getTextOfLatestToast()));

        ListView payments = (ListView) open(MetaDetail.Meta.payment).getMetaDetail().getView().findViewById(R.id.lv_more);
        // The payments page, opened afterwards, lists that exchange as its single row.
        await(() -> payments.getAdapter() != null && rows(payments) == 1);
    }

    @Test
    public void favouritesLoadTheFirstTabOpenAndDelete() {
        fetch("http://reader.example/Service/Favorite.ashx?bookid=1001&sessionid=" + SessionManager.getSessionToken());
        // Two favourites are added, 1003 after 1001.
        fetch("http://reader.example/Service/Favorite.ashx?bookid=1003&sessionid=" + SessionManager.getSessionToken());
        MetaDetailActivity activity = open(MetaDetail.Meta.favorite);
        View page = activity.getMetaDetail().getView();
        ListView list = (ListView) page.findViewById(R.id.lv_first);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Measuring and laying out the list creates its child views, which getChildAt needs for
        // the tap and the long press.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // A tap opens the favourite's page (the newest first).
        View first = list.getChildAt(0);
        list.performItemClick(first, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), opened.getComponent().getClassName());
        // Favourite 1003, the later one, comes first, and its detail page opens in the in-app
        // browser.
        assertTrue(opened.getStringExtra("code_visit_url").endsWith("Detail.aspx?id=1003"));

        // A long press offers the delete; the server forgets it, the row and the wait go.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete menu is a dialog holding a list, and its first item deletes.
        ListView items = com.nd.android.pandareader.favorite.FavoritesActivityTest.find(menu.getWindow().getDecorView(), ListView.class);
        items.performItemClick(items.getChildAt(0), 0, 0);
        await(() -> list.getAdapter().getCount() == 1);
        // Once the row is gone the page has stopped waiting, and the server's own count for page
        // code 1003 is down to one.
        assertFalse(activity.getMetaDetail().isWaitting());
        assertTrue(fetch("http://reader.example/Service/UserCenter.ashx?mt=4&code=1003&resType=5&sessionid="
                + SessionManager.getSessionToken()).contains("<recordNum>1</recordNum>"));
    }

    @Test
    public void aFavoriteLinkOpensTheFavouritesUnderTheAccountTabsTitle() {
        // The account tab pulled the reader's summary, whose entries title the pages.
        Future<?> summary = PersonalRetractor.createPersonalRetractor().pullPersonalInfo();
        // pullPersonalInfo returns a Future, and waiting on it through await keeps the main looper
        // running meanwhile.
        await(summary::isDone);
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NdActionRouter.cancelTimer();
        assertTrue(NdActionRouter.forActivity(shop).onUrlLoad(new WebView(shop), "ndaction:favorite", null, null, false));
        // onUrlLoad answered true for the favorite action; idling lets the start of the page reach
        // the shop.
        shadowOf(Looper.getMainLooper()).idle();
        MetaDetailActivity page = Robolectric.buildActivity(MetaDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The page's title view shows Favourites.
        assertEquals("Favourites", ((TextView) page.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void messagesListAndClearAll() {
        // A second reader sends this one a message through code 2003 with the nickname and
        // content.
        String peer = signIn("peer" + System.nanoTime() % 1000000);
        fetch("http://reader.example/Service/UserCenter.ashx?mt=4&code=2003&nickname=" + user + "&content=Hello&sessionid=" + peer);
        MetaDetailActivity activity = open(MetaDetail.Meta.message);
        ListView list = (ListView) activity.getMetaDetail().getView().findViewById(R.id.lv_more);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Menu item id 1000 clears all messages, and optionsItemSelected answers true for it.
        assertTrue(activity.getMetaDetail().optionsItemSelected(new RoboMenuItem(1000)));
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void messagesLoadMoreAtTheEndAndRefreshByPull() {
        // 21 messages from 21 new readers: one more than a page of 20, so a second page exists.
        for (int i = 0; i < 21; i++) {
            String peer = signIn("many" + i + "x" + System.nanoTime() % 100000);
            fetch("http://reader.example/Service/UserCenter.ashx?mt=4&code=2003&nickname=" + user + "&content=Hi&sessionid=" + peer);
        }
        MetaDetailActivity activity = open(MetaDetail.Meta.message);
        ListView list = (ListView) activity.getMetaDetail().getView().findViewById(R.id.lv_more);
        await(() -> list.getAdapter() != null && rows(list) == 20);
        // A single footer shows that more rows can be loaded.
        assertEquals(1, list.getFooterViewsCount());

        // The last row in view loads the second page, the last one.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 21, 21);
        // The scroll arguments are first visible 0, 21 visible and 21 in total.
        await(() -> rows(list) == 21);
        // With all 21 rows loaded the footer goes, as there is no third page.
        assertEquals(0, list.getFooterViewsCount());

        // A pull from the top reloads the first page in place of the list.
        ((RefreshGroup) activity.getMetaDetail().getView().findViewById(R.id.refreshGroup)).doHeaderViewRefresh();
        // The refresh replaces the 21 rows with the first page again, and the footer returns.
        await(() -> rows(list) == 20);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void aDeleteRemovesThePressedMessageThoughAnotherRowIsPressedBeforeTheAnswer() {
        for (int i = 0; i < 2; i++) {
            String peer = signIn("two" + i + "x" + System.nanoTime() % 100000);
            fetch("http://reader.example/Service/UserCenter.ashx?mt=4&code=2003&nickname=" + user + "&content=Hi&sessionid=" + peer);
        }
        ListView list = (ListView) open(MetaDetail.Meta.message).getMetaDetail().getView().findViewById(R.id.lv_more);
        await(() -> list.getAdapter() != null && rows(list) == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The second message is the one that should remain.
        Object kept = list.getItemAtPosition(1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ListView items = com.nd.android.pandareader.favorite.FavoritesActivityTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Row 1 is long-pressed before the delete's reply arrives, yet the reply still removes row
        // 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        await(() -> rows(list) == 1);
        assertEquals(kept, list.getItemAtPosition(0));
    }

    /**
     * A list with a header or footer wraps its adapter in a HeaderViewListAdapter whose count
     * includes them, so the wrapped adapter is counted instead.
     */
    private static int rows(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    @Test
    public void theOtherPagesPullTheirData() {
        // Six pages, each opened in turn; open() also gives templ2 the second template.
        MetaDetail.Meta[] pages = {MetaDetail.Meta.payment, MetaDetail.Meta.hasten, MetaDetail.Meta.ticket,
                MetaDetail.Meta.book_top, MetaDetail.Meta.leyin, MetaDetail.Meta.templ2};
        for (MetaDetail.Meta meta : pages) {
            MetaDetailActivity activity = open(meta);
            // isWaitting turning false marks that the page's pull has finished.
            await(() -> !activity.getMetaDetail().isWaitting());
            assertEquals(meta, activity.getMetaDetail().getMeta());
        }
    }
}
