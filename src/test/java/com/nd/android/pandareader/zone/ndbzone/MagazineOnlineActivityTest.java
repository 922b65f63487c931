package com.nd.android.pandareader.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.ndb.entity.MagazineInfo;
import com.nd.android.pandareader.bookread.ndb.view.ComposeLayerView2;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;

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

    @BeforeClass
    public static void startServer() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
    }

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

    /** The reader the read action (a shop link, or a history entry's) ends in, with its page shown. */
    private MagazineOnlineActivity read(String action, boolean fromHistory) {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        FavoriteRecord link = new FavoriteRecord();
        link.setActionUrl(action);
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        if (fromHistory) {
            NdActionRouter.forActivity(shop).handleFavoriteTopic(link);
        } else {
            NdActionRouter.forActivity(shop).handleUrlWithType(action, 0);
        }
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent reader = shadowOf(shop).getNextStartedActivity();
        MagazineOnlineActivity activity = Robolectric.buildActivity(MagazineOnlineActivity.class, reader).setup().get();
        await(() -> activity.loaded && !activity.isWaiting());
        return activity;
    }

    private static String status(MagazineOnlineActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_status)).getText().toString();
    }

    private static void page(MagazineOnlineActivity activity, int index) {
        await(() -> activity.currentIndex == index && !activity.isWaiting());
    }

    @Test
    public void aMagazineOpensAtItsPageFollowsSpotsOpensLayersAndKeepsThePageRead() {
        MagazineOnlineActivity activity = read("ndaction:readmag(http://reader.example/Zine/Detail.aspx?id=5001&name=Town Weekly,2)", false);
        assertEquals(4, activity.pageCount);
        assertEquals(1, activity.currentIndex);
        assertEquals("Contents", status(activity));

        // The second spot of the contents turns to the fourth page.
        activity.handleAction(activity.navigator.getAction(1));
        page(activity, 3);
        assertEquals("2/2", status(activity));
        // Its second spot opens a composed layer; BACK closes it.
        activity.handleAction(activity.navigator.getAction(1));
        assertTrue(activity.currentLayerView() instanceof ComposeLayerView2);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.handleMenuAction(4);
        page(activity, 2);
        assertEquals("1/2", status(activity));

        // The first spot of the page opens its text, "next" the picture after it.
        activity.handleAction(activity.navigator.getAction(0));
        assertTrue(activity.currentLayerView() instanceof TextLayerView);
        activity.handleMenuAction(5);
        assertTrue(activity.currentLayerView() instanceof ImageLayerView);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        FavoriteDao dao = new FavoriteDao();
        dao.open();
        FavoriteRecord kept = dao.findByPath("ndbook://203/5001/Town Weekly");
        dao.close();
        assertEquals(2, kept.getSectOffset());

        // The saved link keeps the page it named.
        assertEquals("2", ActionParser.parse(kept.getActionUrl()).getSection());

        // Opened again from its history entry, it is where it was left, not at the link's page,
        // and a bookmark added there is kept and marked.
        MagazineOnlineActivity again = read(kept.getActionUrl(), true);
        assertEquals(2, again.currentIndex);
        assertEquals("1/2", status(again));
        again.addBookmarkHere();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.hasBookmark());
        assertNotNull(((ImageButton) again.findViewById(R.id.txt_bookmark)).getDrawable());

        // An index that cannot be fetched takes the wait away.
        again.showWaiting(false, 0);
        again.loadHandler.sendEmptyMessage(10001);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isWaiting());
    }

    @Test
    public void aReadActionNamesTheMagazineByIdOrQueryAndItsPageFromOne() {
        BaseActivity shop = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(http://x.example/Zine?a=1&bookid=42&name=Weekly,3)")));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        MagazineInfo info = (MagazineInfo) intent.getSerializableExtra("magazine");
        assertEquals("42", info.getId());
        assertEquals("Weekly", info.getName());
        assertEquals("2", intent.getStringExtra("ndaction_chapter_index"));

        assertTrue(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(7,dir)")));
        intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("7", ((MagazineInfo) intent.getSerializableExtra("magazine")).getId());
        assertTrue(intent.getBooleanExtra("showdir", false));
        assertNull(intent.getStringExtra("ndaction_chapter_index"));

        assertFalse(MagazineOnlineActivity.openOnline(shop, ActionParser.parse("ndaction:readmag(/sdcard/book.ndb)")));
        assertNull(shadowOf(shop).getNextStartedActivity());
    }
}
