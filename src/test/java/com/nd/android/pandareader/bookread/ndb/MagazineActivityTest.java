/*
 * Robolectric tests for the NDB magazine path. book(type) writes a two-picture-page NDB of the
 * given type with a fixed licence key. dispatch runs MagazineDispatchActivity on that file,
 * requires it to finish, and returns the intent it started. The first test checks that type 3 goes
 * to MagazineActivity with the file URI as data and type 2 goes to ComicActivity. The second opens
 * the magazine from the dispatched intent and checks that the licence message appears and blocks
 * both the menu and page swipes.
 */
package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbWriter;
import com.nd.android.pandareaderlib.parser.umd.UmdParserTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagazineActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The file is named after the type, such as "3.ndb". TemporaryFolder.newFile throws if the
     * name already exists, and the first test writes types 3 and 2 in turn.
     */
    private File book(int type) throws IOException {
        return new NdbWriter(type, "Issue 1").licensedTo("0123456789ABCDEF0123456789ABCDEF")
                .picturePage("Cover", UmdParserTest.png(8, 8), 8, 8)
                .picturePage("Page 2", UmdParserTest.png(8, 8), 8, 8).write(temp.newFile(type + ".ndb"));
    }

    /**
     * The dispatcher gets the path as an "absolutePath" extra. The first test expects it to be
     * passed on as a file URI in the started intent's data.
     */
    private static Intent dispatch(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineDispatchActivity.class);
        intent.putExtra("absolutePath", book.getPath());
        MagazineDispatchActivity dispatcher = Robolectric.buildActivity(MagazineDispatchActivity.class, intent)
                .setup().get();
        assertTrue(dispatcher.isFinishing());
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    @Test
    public void dispatcherSendsMagazinesAndComicsToTheirReaders() throws IOException {
        File magazine = book(3);
        Intent started = dispatch(magazine);
        assertEquals(MagazineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(magazine), started.getData());

        assertEquals(ComicActivity.class.getName(), dispatch(book(2)).getComponent().getClassName());
    }

    @Test
    public void magazineNotLicensedHereStopsAtTheLicenceMessage() throws Exception {
        Intent started = dispatch(book(3));
        MagazineActivity activity = Robolectric.buildActivity(MagazineActivity.class, started).setup().get();
        AlertDialog dialog = null;
        // The dialog can arrive after background loading, so this polls up to 300 times. Each
        // round moves the main looper's clock 20 ms forward, which also runs delayed posts.
        for (int i = 0; i < 300 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }

        assertNotNull(dialog);
        String message = activity.getString(R.string.ndb_not_authorized);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // the menu stays shut
        ShadowAlertDialog.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.menuMode);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // a swipe turns no page
        ShadowAlertDialog.reset();
        // A leftward drag from x 250 to x 50 over 50 ms. The test expects it to leave
        // document.pageIndex at 0 and to show the licence message again.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.document.pageIndex);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
