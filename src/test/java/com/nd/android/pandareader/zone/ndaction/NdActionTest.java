/*
 * Checks the ndaction link router and the actions it builds, under Robolectric, against a local
 * stub server whose address is set before each test. Most tests send a link through follow, which
 * requires the router to claim the URL, runs the work posted to the main looper, and returns the
 * next activity the host started, or null if it started none. Other tests call the action factory
 * or the link parser directly. The router's repeat-tap guard and its current action are static, so
 * setUp clears them. Tests that follow the same link twice clear them again in between. tearDown
 * clears the session left by signIn.
 */
package com.nd.android.pandareader.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.nd.android.pandareader.AboutActivity;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.ReadOnlineChapterTest;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadActivity;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;

import stubserver.StubServer;

/**
 * "ndaction:" links followed in a web view, as a tap on them reaches the router.
 */
@RunWith(RobolectricTestRunner.class)
public class NdActionTest {
    /**
     * Host for the web view and the router; the started-activity assertions read its shadow.
     */
    private Activity activity;
    /**
     * The view passed to the router with each link; go is expected to load its target into this
     * same view.
     */
    private WebView webView;
    /**
     * Built once per test for the host activity and shared by every follow call.
     */
    private NdActionRouter router;

    @Before
    public void setUp() {
        // Set before any activity is built, so server addresses read afterwards resolve to the
        // stub server.
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
        // setup() takes the host through create, start and resume, so it can start activities and
        // show dialogs.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        webView = new WebView(activity);
        router = NdActionRouter.forActivity(activity);
        // Repeated taps on one link within two seconds count once; every test starts afresh.
        NdActionRouter.cancelTimer();
        // Cleared with the timer because the router also keeps the last action statically, and it
        // would carry over from the previous test.
        NdActionRouter.currentAction = null;
    }

    @After
    public void tearDown() {
        // signIn leaves a user and session id in static state; without this reset, later tests
        // would run signed in.
        SessionManager.setUser(null, null);
        ApplicationInit.sessionId = null;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activities
     * started since the previous call.
     */
    private Intent follow(String url) {
        // onUrlLoad returns true when the router handles the link itself, rather than leaving it
        // to the web view.
        assertTrue(router.onUrlLoad(webView, url, null, null, false));
        // Actions post their work to the main thread, so the looper is drained before looking for
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyRegisteredNameHasItsAction() {
        // Pairs of link name and expected action class. The four read names share one class but
        // are told apart by the name they keep, as the listenbook check below shows.
        String[][] names = { { "about", "AboutNdAction" }, { "add", "AddNdAction" }, { "__dynamic", "DynamicNdAction" },
                { "autoupgrade", "AutoUpGradeNdAction" }, { "back", "BackNdAction" }, { "bookmark", "BookMarkNdAction" },
                { "gethistory", "GetHistoryNdAction" }, { "collection", "CollectionNdAction" },
                { "download", "DownloadNdAction" }, { "favorite", "FavoriteNdAction" }, { "feedback", "FeedBackNdAction" },
                { "go", "GoNdAction" }, { "visit", "VisitNdAction" }, { "gobooksns", "GoBookSnsNdAction" },
                { "gocomicsns", "GoComicSnsNdAction" }, { "gomagsns", "GoMagSnsNdAction" },
                { "shareweixin", "WXEntryNdAction" }, { "readonline", "ReadOnlineNdAction" },
                { "listenonline", "ListenOnlineNdAction" }, { "readbook", "ReadMetaNdAction" },
                { "listenbook", "ReadMetaNdAction" }, { "readcomic", "ReadMetaNdAction" }, { "readmag", "ReadMetaNdAction" },
                { "paypandacoin", "PayPandaCoinNdAction" }, { "rechargepandacoin", "RechargePandaCoinNdAction" },
                { "paysmssend", "PaySmsSendNdAction" }, { "share", "ShareNdAction" }, { "installsoft", "InstallSoftNdAction" },
                { "reload", "ReloadNdAction" } };
        for (String[] name : names) {
            NdAction action = NdAction.create(activity, name[0]);
            // The link name is the failure message, so a broken entry names itself.
            assertEquals(name[0], name[1], action.getClass().getSimpleName());
            assertEquals(activity, action.getActivity());
        }
        assertEquals("listenbook", NdAction.create(activity, "listenbook").getActionName());
        // An unregistered name yields null, not an exception, so callers must check the result.
        assertNull(NdAction.create(activity, "unknown"));
    }

    @Test
    public void paymentAndShareLinksGiveTheirParameters() {
        // Arguments are split on commas by position and then percent-decoded, so My%20Book becomes
        // "My Book". The pay URL holds ? and = but no comma, so it stays whole, and the fifth
        // field, 12, becomes book_id.
        ActionParser pay = ActionParser.parse("ndaction:paypandacoin(77,My%20Book,30,http://pay.example/buy?id=77,12)");
        assertEquals("77", pay.getParam("book_itemid"));
        assertEquals("My Book", pay.getParam("book_name"));
        assertEquals("30", pay.getParam("book_price"));
        assertEquals("http://pay.example/buy?id=77", pay.getParam("book_pay_url"));
        assertEquals("12", pay.getParam("book_id"));

        // The third field of paysmssend becomes getUrl() rather than a named parameter, and the
        // text is read under the key exactly as the parser spells it.
        ActionParser sms = ActionParser.parse("ndaction:paysmssend(10658,PAY 77,http://pay.example/done)");
        assertEquals("10658", sms.getParam("phone"));
        assertEquals("PAY 77", sms.getParam("conent"));
        assertEquals("http://pay.example/done", sms.getUrl());

        // The recharge message is one parameter even though it contains a comma:
        // Too%20few,%20recharge decodes to "Too few, recharge".
        ActionParser recharge = ActionParser.parse("ndaction:rechargepandacoin(Too%20few,%20recharge)");
        assertEquals("Too few, recharge", recharge.getParam("message_recharge_panda_coin"));

        ActionParser weixin = ActionParser.parse("ndaction:shareweixin(5,12,http://books.example/12)");
        assertEquals("5", weixin.getParam("res_type"));
        assertEquals("12", weixin.getParam("book_id"));
        assertEquals("http://books.example/12", weixin.getParam("url"));

        ActionParser soft = ActionParser.parse("ndaction:installsoft(Reader%20Plus,http://soft.example/r.apk)");
        assertEquals("Reader Plus", soft.getParam("software_name"));
        assertEquals("http://soft.example/r.apk", soft.getParam("software_url"));

        // share takes its text from a single argument; the assertion below shows that two
        // comma-separated arguments give no share text.
        assertEquals("Read this", ActionParser.parse("ndaction:share(Read this)").getShareText());
        // A text with a comma is not shared.
        assertNull(ActionParser.parse("ndaction:share(a,b)").getShareText());
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each link here starts a screen, and the screen class is read from the intent's
        // component.
        assertEquals(AboutActivity.class.getName(), follow("ndaction:about()").getComponent().getClassName());

        Intent bookmarks = follow("ndaction:bookmark()");
        assertEquals(FavoritesActivity.class.getName(), bookmarks.getComponent().getClassName());
        // bookmark and gethistory both target the favourites screen. show_view picks 1 or 0, and
        // the default of -1 would show a missing extra.
        assertEquals(1, bookmarks.getIntExtra("show_view", -1));

        Intent history = follow("ndaction:gethistory(20)");
        assertEquals(0, history.getIntExtra("show_view", -1));
        // The gethistory argument, 20, arrives as the integer favorites_amount.
        assertEquals(20, history.getIntExtra("favorites_amount", -1));

        assertEquals(DownloadActivity.class.getName(), follow("ndaction:collection()").getComponent().getClassName());

        Intent feedback = follow("ndaction:feedback()");
        assertEquals(ShowInfoBrowserActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback page opens in the in-app browser, with its address built by UrlBuilder.
        assertEquals(UrlBuilder.getFeedbackUrl(), feedback.getStringExtra("code_visit_url"));
    }

    @Test
    public void goLoadsTheLinkInTheSameViewBackLeavesWithoutHistory() {
        // go starts no activity; the link's target is loaded into the web view the link came from.
        follow("ndaction:go(http://books.example/list.aspx?id=4)");
        assertEquals("http://books.example/list.aspx?id=4", shadowOf(webView).getLastLoadedUrl());

        follow("ndaction:back()");
        // back finishes the host activity, so no page history in the web view is consulted.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paySmsSendGoesThroughTheSmsManager() {
        // Without the optional third field, the SMS is still sent, and the shadow manager records
        // the destination and text.
        follow("ndaction:paysmssend(10658,PAY 77)");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658", sent.getDestinationAddress());
        assertEquals("PAY 77", sent.getText());

        // A pay page asks for the SMS through a local link.
        assertTrue(router.onUrlLoad(webView, "about:blank?do=smssend&spno=10669&text=PAY%2088", null, null, false));
        sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10669", sent.getDestinationAddress());
        assertEquals("PAY 88", sent.getText());
    }

    @Test
    public void downloadOpensThePanelAndAsksBeforeOverwriting() throws Exception {
        // Fields are the file URL, its type, the display name (percent-decoded) and a fourth
        // value.
        String link = "ndaction:download(http://files.example/b.txt,txt,Sea%20Story,88)";
        Intent panel = follow(link);
        assertEquals(DownloadPanel.class.getName(), panel.getComponent().getClassName());
        // The panel receives the parsed download as a parcelable; its name and URL come from the
        // link.
        DownloadData data = panel.getParcelableExtra("download_data");
        assertEquals("Sea Story", data.getName());
        assertEquals("http://files.example/b.txt", data.getUrl());

        // With the file there, the user is asked first and the panel opens only on confirm.
        File file = new File(data.getPath());
        file.getParentFile().mkdirs();
        // createNewFile returns false if a previous run left the file, so either result lets the
        // test go on.
        assertTrue(file.createNewFile() || file.exists());
        // The same link is followed again at once, so the repeat-tap guard is reset first;
        // otherwise the second tap would count as a repeat.
        NdActionRouter.cancelTimer();
        NdActionRouter.currentAction = null;
        // With the file present, nothing is started straight away; a confirmation dialog is shown
        // instead.
        assertNull(follow(link));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms, and only after the looper runs is the panel started.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadPanel.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareHandsTheTextToTheChooser() {
        // share wraps a send intent in a chooser, and the text travels as EXTRA_TEXT of the inner
        // intent.
        Intent chooser = follow("ndaction:share(Read this)");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addAsksTheServerAndShowsItsAnswer() throws Exception {
        // signIn sets ApplicationInit.sessionId, which the link passes to the server; tearDown
        // clears it.
        ReadOnlineChapterTest.signIn();
        // The add argument is a full stub-server URL. The dialog text below is the stub server's
        // reply for book 1003.
        follow("ndaction:add(" + StubServer.start() + "Service/Favorite.ashx?bookid=1003&sessionid=" + ApplicationInit.sessionId + ")");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Letters from the Valley was added to your favourites.",
                String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText()));
    }

    @Test
    public void payingWithPandaCoinsEndsInTheRechargeOfferWithTheServersMessage() throws Exception {
        ReadOnlineChapterTest.signIn();
        // Fields are item id, name, price 10, the stub purchase URL and book id. The URL has no
        // comma, so it stays one field.
        follow("ndaction:paypandacoin(1001,The%20Lighthouse%20Keeper,10," + StubServer.start() + "Pay/Purchase.ashx?bookid=1001,1001)");
        // The price is asked for first.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the price prompt; the purchase request then runs off the main thread.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String message = null;
        // The server's reply arrives asynchronously, so the loop polls for up to 5 seconds. Each
        // round it drains the looper and looks for a showing alert other than the prompt.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != prompt && latest instanceof AlertDialog && latest.isShowing()) {
                message = String.valueOf(((TextView) latest.findViewById(android.R.id.message)).getText());
                break;
            }
            Thread.sleep(20);
        }
        // The message doubles as the failure text, so a mismatch shows what the server's dialog
        // said.
        assertTrue(message, message.startsWith("Not paid: the payment of 10 coins"));
    }

    @Test
    public void readOnlineWithoutAChapterOpensTheBooksCatalogue() {
        // Without a chapter argument, readonline opens the chapter catalogue. bookid=12 and
        // bookname=Sea from the query become the Book's id and name.
        Intent catalogue = follow("ndaction:readonline(http://books.example/list.aspx?bookid=12&bookname=Sea)");
        assertEquals(ROChapterActivity.class.getName(), catalogue.getComponent().getClassName());
        Book book = catalogue.getParcelableExtra("book");
        assertEquals("12", book.getBookId());
        assertEquals("Sea", book.getName());
    }

    @Test
    public void aBookThatIsNotOnTheDeviceCannotBeOpened() throws Exception {
        // Checked on the action directly, without following the link. A readbook id with no local
        // book gives false.
        assertFalse(((ReadMetaNdAction) NdAction.create(activity, "readbook")).isReadable(ActionParser.parse("ndaction:readbook(99999)")));
    }
}
