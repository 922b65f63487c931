/*
 * Drives the chapter list of an online text magazine through Robolectric against a local stub
 * server, and checks the Intent the list hands to TextViewerActivity. Each test points ServerUrls
 * at the stub in setUp. It then either opens NdbType1OnlineActivity through openList and taps a
 * row, or starts it the way a shop link or the reader itself does, through openOnline or
 * openChapter. Chapter text arrives in the background, so every check first waits with
 * SettingsTestSupport.await for a filled list or a started activity, then reads the downloaded
 * file named by absolutePath. The last two tests seed the local magazine store and the favourites
 * history first, which is what the resume and progress checks read back.
 */
package com.nd.android.pandareader.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;


import stubserver.StubServer;

/**
 * An online text magazine (key type 201) as the reader opens its chapter list, against the stub
 * shop's magazine 1004 (three free issues, then one for 3 coins): the chapter names, a tapped
 * chapter fetched and opened in the reader, and the purchase tip after the last free chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class NdbType1OnlineActivityTest {
    /**
     * Magazine name put into every key; the code_des price text of the purchase tip repeats it.
     */
    private static final String NAME = "Harbour Notes";
    /**
     * Base address of the stub server; the readbook link in the resume test is built on it.
     */
    private String base;

    @Before
    public void setUp() {
        base = StubServer.start();
        System.setProperty(ServerUrls.SERVER_PROPERTY, base);
        // Reports free space on the root filesystem so that the chapter files can be written.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }


    /**
     * Starts the list as the reader would for the given chapter and returns only once the adapter
     * holds at least one name, so callers can read rows and click straight away. The key in
     * absolutePath carries the magazine id 1004, the same chapter index and the name.
     */
    private NdbType1OnlineActivity openList(int chapter) {
        Intent intent = new Intent();
        intent.putExtra("action", 1);
        intent.putExtra("chapter_index", chapter);
        // The reader's key of the magazine, with the chapter to show.
        intent.putExtra("absolutePath", MagazineKeyParser.buildKey(1004, chapter, 0L, 0, NAME));
        NdbType1OnlineActivity activity = Robolectric.buildActivity(NdbType1OnlineActivity.class, intent).setup().get();
        // Both conditions are checked because the adapter may be absent while the list loads; a
        // false result from await fails the test here.
        assertTrue(SettingsTestSupport.await(() -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() > 0));
        return activity;
    }

    @Test
    public void theListShowsTheNamesAndOpensATappedChapter() {
        NdbType1OnlineActivity activity = openList(0);
        // Three rows although the magazine has four issues, and position 0 is issue 1, since
        // positions are zero-based.
        assertEquals(3, activity.listView.getAdapter().getCount());
        assertEquals("Issue 1 The Morning Boats", activity.listView.getAdapter().getItem(0));

        // Position 1 is the second issue, so the reader intent gets its name, the names of
        // positions 0 and 2 as neighbours, and isLast false because a later free row exists.
        activity.listView.performItemClick(null, 1, 1);
        assertTrue(SettingsTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("chapter_index", -1));
        assertEquals("Issue 2 Nets", reader.getStringExtra("chapterName"));
        assertEquals("Issue 1 The Morning Boats", reader.getStringExtra("previous_chapter"));
        assertEquals("Issue 3 The Fish Market", reader.getStringExtra("next_chapter"));
        assertFalse(reader.getBooleanExtra("isLast", true));
        // The file behind absolutePath was downloaded for this tap, and its text opens with the
        // chapter name.
        assertTrue(BookFileUtils.readText(reader.getStringExtra("absolutePath")).startsWith("Issue 2 Nets"));
        // The list finishes itself once it has handed over to the reader.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastFreeChapterCarriesThePurchaseTipWhosePayAsksToSignIn() {
        // Opened on chapter 2, the last of the three free issues, so the chapter after it is the
        // paid one.
        NdbType1OnlineActivity activity = openList(2);
        activity.listView.performItemClick(null, 2, 2);
        assertTrue(SettingsTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, reader.getIntExtra("chapter_index", -1));
        assertTrue(reader.getBooleanExtra("isLast", false));
        // In place of a next chapter name, next_chapter holds the purchase tip text. code_des
        // prices what is left: four issues less three free leaves 1 issue, at 3 coins.
        assertTrue(reader.getBooleanExtra("key_purchase_hint", false));
        assertEquals(activity.getString(com.nd.android.pandareader_rmjdmm.R.string.purchase_tip),
                reader.getStringExtra("next_chapter"));
        assertEquals("The other 1 issues of Harbour Notes cost 3 coins.", reader.getStringExtra("code_des"));

        // Pay on the hint, signed out: the login opens.
        PurchaseHintActivity hint = Robolectric.buildActivity(PurchaseHintActivity.class, new Intent().putExtras(reader)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // No user signs in within this test, so paying leads to the login screen rather than to a
        // purchase.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReadbookLinkReopensTheMagazineWhereTheHistoryLeftIt() {
        // A bare BaseActivity plays the shop: it gives MagazineStore its Context and receives the
        // activity that openOnline starts.
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MagazineRecord record = new MagazineRecord();
        record.setName(NAME);
        // Three-argument key of type 201 for magazine 1004; the history row below is filed under
        // the same key.
        record.setKey(MagazineKeyParser.buildKey(201, 1004, NAME));
        MagazineStore.insert(shop, record);
        // The reader's history row of the magazine: chapter 2, 40 characters in.
        FavoriteRecord row = new FavoriteRecord();
        row.setFilePath(MagazineKeyParser.buildKey(201, 1004, NAME));
        row.setChapterIndex(2);
        row.setActualOffset(40);
        row.setReadTime(System.currentTimeMillis());
        FavoriteDao favorites = new FavoriteDao();
        favorites.open();
        favorites.insert(row);
        favorites.close();

        // A readbook action for magazine 1004 on the stub base. openOnline is expected to answer
        // true and to have started an activity from the shop, and that Intent then builds the
        // list.
        ActionParser link = ActionParser.parse("ndaction:readbook(" + base + "Zine/Detail.aspx?id=1004&name=Harbour%20Notes)");
        assertTrue(NdbType1OnlineActivity.openOnline(shop, 1004, link));
        NdbType1OnlineActivity activity = Robolectric.buildActivity(NdbType1OnlineActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        // No row is tapped, because with a history row present the list goes on to the reader by
        // itself.
        assertTrue(SettingsTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // Chapter index 2 and offset 40 come from the history row; index 2 is the third issue,
        // hence the text check below.
        assertEquals(2, reader.getIntExtra("chapter_index", -1));
        assertEquals(40, reader.getIntExtra("actualOffset", -1));
        assertEquals(link.toString(), reader.getStringExtra("key_primeval_url"));
        assertTrue(BookFileUtils.readText(reader.getStringExtra("absolutePath")).startsWith("Issue 3 The Fish Market"));
    }

    @Test
    public void theReaderStepsToTheNextChapterAndTheProgressIsSaved() {
        MagazineRecord record = new MagazineRecord();
        record.setName(NAME);
        record.setKey(MagazineKeyParser.buildKey(201, 1004, NAME));
        BaseActivity reader = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String bookId = MagazineStore.insert(reader, record);
        Intent current = new Intent();
        current.putExtra("bookId", bookId);
        current.putExtra("chapter_index", 0);
        current.putExtra("isLast", false);

        // From chapter 0 this call lands on chapter 1 and passes -2 through as key_jump_state. The
        // reader activity here only provides the Context that starts the next reader.
        NdbType1OnlineActivity.openChapter(reader, current, 2, -2);
        assertTrue(SettingsTestSupport.await(() -> shadowOf(reader).peekNextStartedActivity() != null));
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("chapter_index", -1));
        assertEquals(-2, next.getIntExtra("key_jump_state", 0));
        assertTrue(BookFileUtils.readText(next.getStringExtra("absolutePath")).startsWith("Issue 2 Nets"));
        // Progress is saved in two places: the store record under bookId moves to chapter 1, and
        // the favourites row filed under the magazine key gets the new chapter name.
        assertEquals(1, MagazineStore.findById(reader, bookId).getChapterIndex());
        FavoriteDao favorites = new FavoriteDao();
        favorites.open();
        FavoriteRecord saved = favorites.findByPath(MagazineKeyParser.buildKey(201, 1004, NAME));
        favorites.close();
        assertEquals("Issue 2 Nets", saved.getChapterName());
    }
}
