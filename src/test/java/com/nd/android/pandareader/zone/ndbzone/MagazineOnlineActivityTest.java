/*
 * Reads an online page magazine under Robolectric, against the stub server. read sends a shop link
 * through the router and builds the reader directly from the started intent. open builds a reader
 * and waits until it has loaded with no wait showing. The main test taps contents spots at screen
 * positions computed from the page picture, drives spots and menu actions, turns pages and checks
 * the saved history record. It then reopens the magazine through the favourites list and
 * dispatcher, adds a bookmark, feeds a load error and restarts the reader. A second test checks
 * how openOnline reads read links into intent extras.
 */
package com.nd.android.pandareader.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.bookread.ndb.view.ComposeLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * An online page magazine read from its read action: the stub server's magazine 5001 (cover,
 * contents, two pages) opens at the page asked for, follows the contents' spots, opens a page's
 * text, picture and composed layers, turns pages, and opens next time where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineOnlineActivityTest {

    /**
     * Set once for the class, before any activity reads the server address.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
    }

    /**
     * Loading runs off the main thread, so the condition is polled every 20 ms. The looper is
     * drained between checks, and the test fails after 10 seconds.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The reader a shop link's read action ends in, with its page shown. */
    private MagazineOnlineActivity read(String action) {
        // Gives the shadowed file system free blocks on the root path, so a free-space check on
        // the way does not see zero.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Unlike the comic path, the intent this starts is the reader itself.
        NdActionRouter.forActivity(shop).handleUrlWithType(action, 0);
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        return open(shadowOf(shop).getNextStartedActivity());
    }

    private MagazineOnlineActivity open(Intent reader) {
        MagazineOnlineActivity activity = Robolectric.buildActivity(MagazineOnlineActivity.class, reader).setup().get();
        // isWaiting covers the wait indicator, so a reader that has loaded but is still fetching a
        // page is not returned yet.
        await(() -> activity.loaded && !activity.isWaiting());
        return activity;
    }

    private static String status(MagazineOnlineActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_status)).getText().toString();
    }

    /** A touch through the window on the middle of spot n of the page shown. */
    private static void tapSpot(MagazineOnlineActivity activity, int n) {
        // Spot coordinates are in picture pixels. The picture is fitted inside the view with its
        // aspect ratio kept and centred. For a 480 by 800 view and a 240 by 300 picture, the scale
        // is min(2, 2.67) = 2 and the vertical margin is (800 - 600) / 2 = 100.
        PageAction spot = activity.navigator.getAction(n);
        View page = activity.thumbImage;
        Drawable picture = ((ImageView) activity.thumbImage.getContentView()).getDrawable();
        float scale = Math.min(page.getWidth() / (float) picture.getIntrinsicWidth(),
                page.getHeight() / (float) picture.getIntrinsicHeight());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Window offset plus centring margin plus the spot's centre scaled. A spot at x 10 and
        // width 20 has its centre at 20, which is 40 on screen in the example above.
        float x = at[0] + (page.getWidth() - picture.getIntrinsicWidth() * scale) / 2 + (spot.getX() + spot.getWidth() / 2f) * scale;
        float y = at[1] + (page.getHeight() - picture.getIntrinsicHeight() * scale) / 2 + (spot.getY() + spot.getHeight() / 2f) * scale;
        // Down and up at the same point 10 ms apart, dispatched through the activity, so the
        // window's touch handling treats it as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void page(MagazineOnlineActivity activity, int index) {
        // The page index and the end of the wait are both required, because the index changes
        // before the page has finished loading.
        await(() -> activity.currentIndex == index && !activity.isWaiting());
    }

    @Test
    public void aMagazineOpensAtItsPageFollowsSpotsOpensLayersAndKeepsThePageRead() {
        // The link's page argument counts from one, so page 2 opens at index 1, the contents. The
        // four pages are the cover, the contents and two article pages.
        MagazineOnlineActivity activity = read("ndaction:readmag(http://reader.example/Zine/Detail.aspx?id=5001&name=Town Weekly,2)");
        assertEquals(4, activity.pageCount);
        assertEquals(1, activity.currentIndex);
        assertEquals("Contents", status(activity));

        // A tap on the second spot of the contents turns to the fourth page.
        tapSpot(activity, 1);
        page(activity, 3);
        assertEquals("2/2", status(activity));
        // Its second spot opens a composed layer; BACK closes it.
        activity.handleAction(activity.navigator.getAction(1));
        assertTrue(activity.currentLayerView() instanceof ComposeLayerView);
        // This BACK only closes the layer; the reader stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Menu action 4 is expected to land on index 2, the page before, shown as 1/2.
        activity.handleMenuAction(4);
        page(activity, 2);
        assertEquals("1/2", status(activity));

        // The first spot of the page opens its text, "next" the picture after it.
        activity.handleAction(activity.navigator.getAction(0));
        assertTrue(activity.currentLayerView() instanceof TextLayerView);
        // Menu action 5 moves from the text layer to the picture layer after it.
        activity.handleMenuAction(5);
        assertTrue(activity.currentLayerView() instanceof ImageLayerView);

        // The first BACK closes the picture layer and the second finishes the reader, which saves
        // the history record.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        FavoriteDao dao = new FavoriteDao();
        dao.open();
        // The record is found by the key this magazine is stored under, which carries its id and
        // name.
        FavoriteRecord kept = dao.findByPath("ndbook://203/5001/Town Weekly");
        dao.close();
        // The saved offset is the current index, 2.
        assertEquals(2, kept.getSectOffset());

        // The saved link keeps the page it named.
        assertEquals("2", ActionParser.parse(kept.getActionUrl()).getSection());

        // Opened again from its history entry (its key names it: through the dispatcher), it is
        // where it was left, not at the link's page, and a bookmark added there is kept and marked.
        FavoritesActivity history = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf((ListView) history.findViewById(R.id.listView)).performItemClick(0);
        Intent dispatch = shadowOf(history).getNextStartedActivity();
        assertEquals(MagazineDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        // The history entry goes through the dispatcher, and the intent it starts is built into a
        // new reader.
        MagazineOnlineActivity again = open(shadowOf(Robolectric.buildActivity(MagazineDispatchActivity.class, dispatch)
                .create().get()).getNextStartedActivity());
        // The saved offset wins: the reader opens at index 2, not at index 1 from the link.
        assertEquals(2, again.currentIndex);
        assertEquals("1/2", status(again));
        // Adding a bookmark asks for confirmation; the positive button and a looper drain store it
        // and set the bookmark button's picture.
        again.addBookmarkHere();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.hasBookmark());
        assertNotNull(((ImageButton) again.findViewById(R.id.txt_bookmark)).getDrawable());

        // An index that cannot be fetched takes the wait away.
        again.showWaiting(false, 0);
        again.loadHandler.sendEmptyMessage(ChapterLoadHandler.MSG_NETWORK_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isWaiting());

        // Showing or hiding the bars starts the reader again on the page shown, not the link's.
        again.handleMenuAction(19);
        assertEquals("2", shadowOf(again).getNextStartedActivity().getStringExtra("ndaction_chapter_index"));
    }

    @Test
    public void aReadActionNamesTheMagazineByIdOrQueryAndItsPageFromOne() {
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The id is taken from the bookid query parameter, and the name from name. Page 3 becomes
        // chapter index "2" because the extra counts from zero.
        assertTrue(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(http://x.example/Zine?a=1&bookid=42&name=Weekly,3)")));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        MagazineInfo info = (MagazineInfo) intent.getSerializableExtra("magazine");
        assertEquals("42", info.getId());
        assertEquals("Weekly", info.getName());
        assertEquals("2", intent.getStringExtra("ndaction_chapter_index"));

        // A bare id with dir sets showdir and passes no chapter index, so the reader opens its
        // contents list.
        assertTrue(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(7,dir)")));
        intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("7", ((MagazineInfo) intent.getSerializableExtra("magazine")).getId());
        assertTrue(intent.getBooleanExtra("showdir", false));
        assertNull(intent.getStringExtra("ndaction_chapter_index"));

        // A local file path is not an online magazine: openOnline returns false and starts
        // nothing.
        assertFalse(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(/sdcard/book.ndb)")));
        assertNull(shadowOf(shop).getNextStartedActivity());
    }
}
