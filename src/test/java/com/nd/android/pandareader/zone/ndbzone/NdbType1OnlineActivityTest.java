package com.nd.android.pandareader.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.zone.OnlineServer;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Map;

/**
 * An online text magazine (key type 201) as the reader opens its chapter list: pages of 20
 * chapter names, a tapped chapter fetched and opened in the reader, and the purchase tip after
 * the last free chapter when the magazine has a price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = OnlineServer.SANDBOX)
public class NdbType1OnlineActivityTest {
    private String base;

    @BeforeClass
    public static void startServer() throws Exception {
        OnlineServer.start();
    }

    @Before
    public void setUp() throws Exception {
        base = OnlineServer.start();
        OnlineServer.reset();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        OnlineServer.reply("/Service/MagazineIndex.ashx", this::index);
        OnlineServer.reply("/mag/chapter", p -> ("Text of chapter " + p.get("n")).getBytes());
    }

    /** 22 chapters; the chapters after them cost 3 coins. */
    private byte[] index(Map<String, String> p) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            items.append("<item><name>Issue ").append(i + 1).append("</name><url>").append(base)
                    .append("mag/chapter?n=").append(i).append("</url></item>");
        }
        return OnlineServer.xml(10000, "<name>Weekly</name><chapterCount>22</chapterCount><price>3</price>"
                + "<paymentCode>p7</paymentCode><description>Buy the rest</description>" + items);
    }

    private NdbType1OnlineActivity openList(int chapter) {
        Intent intent = new Intent();
        intent.putExtra("action", 1);
        intent.putExtra("chapter_index", chapter);
        // The reader's key of the magazine, with the chapter to show.
        intent.putExtra("absolutePath", MagazineKeyParser.buildKey(77, chapter, 0L, 0, "Weekly"));
        NdbType1OnlineActivity activity = Robolectric.buildActivity(NdbType1OnlineActivity.class, intent).setup().get();
        OnlineServer.await(() -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void theListShowsAPageOfNamesAndOpensATappedChapter() {
        NdbType1OnlineActivity activity = openList(0);
        assertEquals(20, activity.listView.getAdapter().getCount());
        assertEquals("Issue 1", activity.listView.getAdapter().getItem(0));
        Map<String, String> request = OnlineServer.requestsWith("_path", "/Service/MagazineIndex.ashx").get(0);
        assertEquals("77", request.get("id"));
        assertEquals("1", request.get("type"));

        activity.listView.performItemClick(null, 3, 3);
        OnlineServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("chapter_index", -1));
        assertEquals("Issue 4", reader.getStringExtra("chapterName"));
        assertEquals("Issue 3", reader.getStringExtra("previous_chapter"));
        assertEquals("Issue 5", reader.getStringExtra("next_chapter"));
        assertFalse(reader.getBooleanExtra("isLast", true));
        assertEquals("Text of chapter 3", BookFileUtils.readText(reader.getStringExtra("absolutePath")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastFreeChapterCarriesThePurchaseTipWhosePayAsksToSignIn() {
        NdbType1OnlineActivity activity = openList(21);
        assertEquals(2, activity.listView.getAdapter().getCount());
        activity.listView.performItemClick(null, 1, 1);
        OnlineServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(21, reader.getIntExtra("chapter_index", -1));
        assertTrue(reader.getBooleanExtra("isLast", false));
        assertTrue(reader.getBooleanExtra("key_purchase_hint", false));
        assertEquals(activity.getString(com.nd.android.pandareader_rmjdmm.R.string.purchase_tip),
                reader.getStringExtra("next_chapter"));
        assertEquals("Buy the rest", reader.getStringExtra("code_des"));

        // Pay on the hint, signed out: the login opens.
        PurchaseHintActivity hint = Robolectric.buildActivity(PurchaseHintActivity.class, new Intent().putExtras(reader)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReadbookLinkReopensTheMagazineWhereTheHistoryLeftIt() {
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MagazineRecord record = new MagazineRecord();
        record.setName("Weekly");
        record.setKey(MagazineKeyParser.buildKey(201, 77, "Weekly"));
        MagazineStore.insert(shop, record);
        // The reader's history row of the magazine: chapter 5, 40 characters in.
        FavoriteRecord row = new FavoriteRecord();
        row.setFilePath(MagazineKeyParser.buildKey(201, 77, "Weekly"));
        row.setChapterIndex(5);
        row.setActualOffset(40);
        row.setReadTime(System.currentTimeMillis());
        FavoriteDao favorites = new FavoriteDao();
        favorites.open();
        favorites.insert(row);
        favorites.close();

        ActionParser link = ActionParser.parse("ndaction:readbook(" + base + "Zine/Detail.aspx?id=77&name=Weekly)");
        assertTrue(NdbType1OnlineActivity.openOnline(shop, 77, link));
        NdbType1OnlineActivity activity = Robolectric.buildActivity(NdbType1OnlineActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        OnlineServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, reader.getIntExtra("chapter_index", -1));
        assertEquals(40, reader.getIntExtra("actualOffset", -1));
        assertEquals(link.toString(), reader.getStringExtra("key_primeval_url"));
        assertEquals("Text of chapter 5", BookFileUtils.readText(reader.getStringExtra("absolutePath")));
    }

    @Test
    public void theReaderStepsToTheNextChapterAndTheProgressIsSaved() {
        MagazineRecord record = new MagazineRecord();
        record.setName("Weekly");
        record.setKey(MagazineKeyParser.buildKey(201, 77, "Weekly"));
        BaseActivity reader = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String bookId = MagazineStore.insert(reader, record);
        Intent current = new Intent();
        current.putExtra("bookId", bookId);
        current.putExtra("chapter_index", 3);
        current.putExtra("isLast", false);

        NdbType1OnlineActivity.openChapter(reader, current, 2, -2);
        OnlineServer.await(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("chapter_index", -1));
        assertEquals(-2, next.getIntExtra("key_jump_state", 0));
        assertEquals("Text of chapter 4", BookFileUtils.readText(next.getStringExtra("absolutePath")));
        assertEquals(4, MagazineStore.findById(reader, bookId).getChapterIndex());
        FavoriteDao favorites = new FavoriteDao();
        favorites.open();
        FavoriteRecord saved = favorites.findByPath(MagazineKeyParser.buildKey(201, 77, "Weekly"));
        favorites.close();
        assertEquals("Issue 5", saved.getChapterName());
    }
}
