package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.zone.OnlineServer;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPersonalData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The user-centre pages as the account tab opens them: PersonalHelper.toMetaDeatil starts
 * MetaDetailActivity on an entry, whose page pulls its data from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = OnlineServer.SANDBOX)
public class UserCentreTest {
    private static final String SERVICE = "/Service/UserCenter.ashx";

    /** The server must be named before the app builds its addresses. */
    @BeforeClass
    public static void startServer() throws Exception {
        OnlineServer.start();
    }

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        OnlineServer.reset();
        OnlineServer.reply(SERVICE, UserCentreTest::answer);
    }

    /** The server's side of the pages used here; unknown requests fail. */
    private static byte[] answer(Map<String, String> p) {
        switch (p.get("code")) {
        case "1002":
            return OnlineServer.xml(10000, "<head><title>Total</title><totalCoin>120</totalCoin></head>"
                    + "<accoundEntryList><item><title>Coins</title><coin>100</coin></item>"
                    + "<item><title>Gift</title><coin>20</coin><url>http://shop.example/gift</url></item></accoundEntryList>"
                    + "<integralEntryList><item><title>Level </title><grade>3</grade></item></integralEntryList>");
        case "1003":
            if (!"5".equals(p.get("resType"))) {
                return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>0</recordNum></pageInfo>");
            }
            return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>2</recordNum></pageInfo>"
                    + "<item><bookID>b1</bookID><bookName>First Book</bookName><actionUrl>http://shop.example/b1</actionUrl></item>"
                    + "<item><bookID>b2</bookID><bookName>Second Book</bookName></item>");
        case "3004":
            return OnlineServer.xml(10000, "<result>true</result>");
        case "1013":
            return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>1</recordNum></pageInfo>"
                    + "<item><autoId>m1</autoId><sendId>u2</sendId><recId>u1</recId><sendNickName>Ann</sendNickName>"
                    + "<content>Hello</content><noReadCount>1</noReadCount></item>");
        case "3003":
            return OnlineServer.xml(10000, "<result>true</result>");
        case "1004":
            return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>1</recordNum></pageInfo>"
                    + "<item><subName>Chapter 9</subName><bookName>First Book</bookName><orderPrice>5</orderPrice></item>");
        case "1008":
            return OnlineServer.xml(10000, "<head><title>Urges</title><coins>9</coins></head>"
                    + "<entryList><item><reveal>1</reveal><urge>10</urge></item><item><reveal>2</reveal><urge>20</urge></item></entryList>");
        case "1009":
        case "1010":
        case "1005":
        case "1007":
        case "1012":
        case "-1":
            return OnlineServer.xml(10000, "<pageInfo><pageIndex>1</pageIndex><pageNum>1</pageNum><recordNum>1</recordNum></pageInfo>"
                    + "<item><resName>First Book</resName><ctt_1>First Book</ctt_1></item>");
        case "1006":
            return OnlineServer.xml(10000, "<head><title>My tickets</title></head><content>&lt;p&gt;3&lt;/p&gt;</content>");
        default:
            return null;
        }
    }

    /** Opens the page of meta as the account tab does, and returns the screen showing it. */
    private MetaDetailActivity open(MetaDetail.Meta meta) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NdPersonalData.Entry entry = MetaDetail.getNdPersonalDataEntry(meta);
        if (meta == MetaDetail.Meta.templ2) {
            // The account tab's entries of the second template show this page.
            entry.templet = NdPersonalData.Entry.Templet.temp2;
        }
        // The signed-in user's summary the entry came with.
        entry.parent = new NdPersonalData(OnlineServer.xml(10000, "<userId>u1</userId><nickName>Me</nickName>"));
        PersonalHelper.toMetaDeatil(host, entry, null, 1000);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MetaDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MetaDetailActivity.class, intent).setup().get();
    }

    @Test
    public void accountShowsBalanceAndRows() {
        MetaDetailActivity activity = open(MetaDetail.Meta.accound);
        View page = activity.getMetaDetail().getView();
        TextView coin = (TextView) page.findViewById(R.id.tv_total_coin);
        OnlineServer.await(() -> "120".contentEquals(coin.getText()));
        assertEquals(2, ((android.view.ViewGroup) page.findViewById(R.id.panel_account)).getChildCount() - 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_bottom).getVisibility());
        assertEquals(1, OnlineServer.requestsWith("code", "1002").size());
    }

    @Test
    public void favouritesLoadTheFirstTabOpenAndDelete() {
        MetaDetailActivity activity = open(MetaDetail.Meta.favorite);
        View page = activity.getMetaDetail().getView();
        ListView list = (ListView) page.findViewById(R.id.lv_first);
        OnlineServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        Map<String, String> pull = OnlineServer.requestsWith("code", "1003").get(0);
        assertEquals("5", pull.get("resType"));
        assertEquals("1", pull.get("pi"));

        // A tap opens the favourite's page.
        View first = list.getChildAt(0);
        list.performItemClick(first, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://shop.example/b1", opened.getStringExtra("code_visit_url"));

        // A long press offers the delete; once confirmed the server is told and the row goes.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        items.performItemClick(items.getChildAt(0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServer.await(() -> list.getAdapter().getCount() == 1);
        Map<String, String> delete = OnlineServer.requestsWith("code", "3004").get(0);
        assertEquals("b1", delete.get("bookid"));
        assertEquals("5", delete.get("resType"));
    }

    @Test
    public void messagesListAndClearAll() {
        MetaDetailActivity activity = open(MetaDetail.Meta.message);
        ListView list = (ListView) activity.getMetaDetail().getView().findViewById(R.id.lv_more);
        OnlineServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        assertTrue(activity.getMetaDetail().optionsItemSelected(new RoboMenuItem(1000)));
        OnlineServer.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(1, OnlineServer.requestsWith("code", "3003").size());
    }

    @Test
    public void paymentRecordsAreListed() {
        MetaDetailActivity activity = open(MetaDetail.Meta.payment);
        ListView list = (ListView) activity.getMetaDetail().getView().findViewById(R.id.lv_more);
        OnlineServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertFalse(OnlineServer.requestsWith("code", "1004").isEmpty());
    }

    @Test
    public void theOtherPagesPullTheirLists() {
        Object[][] pages = {{MetaDetail.Meta.hasten, "1008", 0}, {MetaDetail.Meta.ticket, "1006", 0},
                {MetaDetail.Meta.book_top, "1005", R.id.lv_more}, {MetaDetail.Meta.leyin, "1012", R.id.lv_more},
                {MetaDetail.Meta.templ2, "-1", R.id.list_view}};
        for (Object[] page : pages) {
            MetaDetailActivity activity = open((MetaDetail.Meta) page[0]);
            OnlineServer.await(() -> !OnlineServer.requestsWith("code", (String) page[1]).isEmpty());
            if ((Integer) page[2] != 0) {
                ListView list = (ListView) activity.getMetaDetail().getView().findViewById((Integer) page[2]);
                OnlineServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            }
            assertEquals(page[0], activity.getMetaDetail().getMeta());
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
