/*
 * Reads an online comic end to end under Robolectric, against the stub server. A readcomic link
 * goes through the router, the host starts the magazine dispatcher, and the intent the dispatcher
 * starts builds the comic reader. read and await are the shared path. The tests then check the
 * label text, volume-key page turns, chapter-list jumps and the history record written on BACK.
 * They read the reader's fields loaded, pendingPage, currentPage and the image views directly to
 * know when a load has finished.
 */
package com.nd.android.pandareader.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * An online comic read from its read action: the comic of the stub server (7 pages in chapters
 * starting at pages 0, 3 and 5) opens at the chapter asked for, turns pages, jumps by its chapter
 * list, and opens next time where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonOnlineActivityTest {

    /**
     * Set once for the class, before any activity reads the server address.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
    }

    /**
     * Loading runs off the main thread and posts back, so the condition is polled every 20 ms. The
     * looper is drained each round, and the test fails after 10 seconds.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as an assertion failure so that callers and lambdas need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The reader the read action (a shop link, or a history entry's) ends in, through the
     * dispatcher, with its pages shown.
     */
    private CartoonOnlineActivity read(String action, boolean fromHistory) {
        // Gives the shadowed file system free blocks on the root path, so a free-space check made
        // while opening does not see zero.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // A record holding only the action URL acts as a history entry for handleFavoriteTopic.
        FavoriteRecord link = new FavoriteRecord();
        link.setActionUrl(action);
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        if (fromHistory) {
            // Later than the router's guard against a double tap on the same link.
            NdActionRouter.cancelTimer();
            NdActionRouter.forActivity(shop).handleFavoriteTopic(link);
        } else {
            // Type 0 is what the shop-link path passes here.
            NdActionRouter.forActivity(shop).handleUrlWithType(action, 0);
        }
        // peek leaves the intent in place, so the next line can still take it.
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent dispatch = shadowOf(shop).getNextStartedActivity();
        assertEquals(MagazineDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        // The dispatcher is only created; its chosen reader intent is read at once, so it starts
        // the reader during onCreate.
        Activity dispatcher = Robolectric.buildActivity(MagazineDispatchActivity.class, dispatch).create().get();
        Intent reader = shadowOf(dispatcher).getNextStartedActivity();
        CartoonOnlineActivity activity = Robolectric.buildActivity(CartoonOnlineActivity.class, reader).setup().get();
        // loaded with pendingPage below zero means the first page has arrived and no further page
        // load is waiting.
        await(() -> activity.loaded && activity.pendingPage < 0);
        return activity;
    }

    @Test
    public void aBareIdWithDirOpensTheChapterListAndAnUnknownComicLoadsNothing() {
        // With a bare id and dir, the comic opens at its first page and shows the chapter list
        // dialog, which has one row per chapter: three.
        CartoonOnlineActivity activity = read("ndaction:readcomic(2001,dir)", false);
        assertEquals("1/7 The Fish Market", label(activity));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertEquals(3, list.getListView().getCount());

        // A key built by hand for a comic id the stub server does not serve; the reader shows the
        // loading-failed toast and never sets loaded.
        Intent unknown = new Intent().putExtra("absolutePath", MagazineKeyParser.buildKey(202, 9999, ""));
        CartoonOnlineActivity none = Robolectric.buildActivity(CartoonOnlineActivity.class, unknown).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(none.getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(none.loaded);
    }

    /**
     * Draws the whole window into an off-screen bitmap, giving the page-flip animation a draw pass
     * to advance on.
     */
    private static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Page label and title joined by a space, for example "4/7 Night on the Pier".
     */
    private static String label(CartoonOnlineActivity activity) {
        return ((TextView) activity.findViewById(R.id.cartoon_page_label)).getText() + " "
                + ((TextView) activity.findViewById(R.id.cartoon_title)).getText();
    }

    @Test
    public void aComicOpensAtItsChapterTurnsPagesAndKeepsThePageRead() {
        // The chapter argument counts from one. Chapter 2 starts at page index 3, which shows as
        // 4/7.
        CartoonOnlineActivity activity = read("ndaction:readcomic(http://reader.example/Cartoon/Detail.aspx?id=2001,2)", false);
        assertEquals(3, activity.chapterList.size());
        assertEquals("4/7 Night on the Pier", label(activity));
        // A drawable on the current view shows the page picture was actually loaded.
        assertNotNull(activity.currentView.getDrawable());

        // The next page flips in on the next view, which is then the current one.
        android.widget.ImageView incoming = activity.nextView;
        // Volume down turns forward: currentPage goes from 3 to 4.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> activity.pendingPage < 0 && activity.currentPage == 4);
        assertEquals("5/7 Night on the Pier", label(activity));
        // A draw, 500 ms of looper time, then another draw let the flip finish. After that the
        // incoming view is current and the other is hidden.
        draw(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        draw(activity);
        assertEquals(incoming, activity.currentView);
        assertEquals(View.INVISIBLE, activity.nextView.getVisibility());
        // Page index 5 opens the third chapter, so the title changes with the label.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> activity.pendingPage < 0 && activity.currentPage == 5);
        assertEquals("6/7 The Lighthouse", label(activity));

        // The chapter list jumps to the first page of the chapter chosen.
        new ChapterIndexCallback(activity).onSuccess(0);
        await(() -> activity.pendingPage < 0);
        assertEquals("1/7 The Fish Market", label(activity));
        assertEquals(0, activity.pageSeekBar.getProgress());
        // Moves one page past the chapter start, so the saved offset, 1, differs from the
        // chapter's first page.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> activity.pendingPage < 0 && activity.currentPage == 1);

        // BACK finishes the reader and saves a record keyed by getBookKey, with the current page
        // and its chapter name.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        FavoriteDao dao = new FavoriteDao();
        dao.open();
        FavoriteRecord kept = dao.findByPath(activity.getBookKey());
        dao.close();
        assertEquals(1, kept.getSectOffset());
        assertEquals("The Fish Market", kept.getChapterName());

        // Opened again from its history entry, it is where it was left, not at the link's chapter.
        assertEquals("2", ActionParser.parse(kept.getActionUrl()).getSection());
        CartoonOnlineActivity again = read(kept.getActionUrl(), true);
        assertEquals("2/7 The Fish Market", label(again));
    }
}
