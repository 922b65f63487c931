/*
 * Robolectric tests for the comic reader across three containers: a UMD comic from UmdWriter, a
 * CBZ zip and an NDB file licensed with a fixed key. Each test passes the file as the intent's
 * data URI. The UMD and CBZ tests wait on the main looper until the centre image shows the
 * expected page, then check the page count, the drawable's width and paging. Each test image has
 * its own width, so the width tells which picture was decoded. The NDB test checks that the
 * licence dialog appears, the activity stays open and no page is drawn.
 */
package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbWriter;
import com.nd.android.pandareaderlib.parser.umd.UmdParserTest;
import com.nd.android.pandareaderlib.parser.umd.UmdWriter;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComicActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The book is handed over as a file URI in the intent data, not as an extra.
     */
    private ComicActivity open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class);
        intent.setData(Uri.fromFile(book));
        return Robolectric.buildActivity(ComicActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the centre page shows page index (decoding runs on a worker). */
    private static void waitForPage(ComicActivity activity, int index) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PageInfo shown = (PageInfo) activity.centerImage.getTag(-1000);
            if (activity.pageIndex == index && shown != null && shown.index == index) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * The tests expect the intrinsic width to equal the width passed to UmdParserTest.png, which
     * makes it a fingerprint of the page on screen.
     */
    private static int widthOf(Drawable page) {
        return page.getIntrinsicWidth();
    }

    @Test
    public void umdComicShowsItsPagesAndTurnsWithTheVolumeKey() throws Exception {
        File book = temp.newFile("comic.umd");
        // Two pages, A and B, with images 20 and 24 px wide and the int array {0, 1}. The test
        // later expects currentChapterIndex to be 1 on page 1.
        UmdWriter.writeComic(book, "Comic", new String[]{"A", "B"}, new int[]{0, 1},
                new byte[][]{UmdParserTest.png(20, 30), UmdParserTest.png(24, 30)});
        ComicActivity activity = open(book);
        waitForPage(activity, 0);

        assertEquals(2, activity.pageCount);
        assertEquals(20, widthOf(activity.centerImage.getDrawable()));

        // The volume-down key is expected to advance one page. The loop that follows waits up to
        // 300 rounds for pageIndex to reach 1.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        for (int i = 0; i < 300 && activity.pageIndex != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.pageIndex);
        assertEquals(1, activity.currentChapterIndex());
    }

    @Test
    public void cbzPagesAreTheImagesSortedByName() throws Exception {
        File book = temp.newFile("comic.cbz");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        // Entries are written out of name order and include a non-image. The reader is expected to
        // drop notes.txt and sort a.png ahead of b.png, which gives two pages with the 16 px a.png
        // first.
        String[] names = {"b.png", "notes.txt", "a.png"};
        byte[][] data = {UmdParserTest.png(12, 10), "x".getBytes("UTF-8"), UmdParserTest.png(16, 10)};
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(data[i]);
            zip.closeEntry();
        }
        zip.close();
        ComicActivity activity = open(book);
        waitForPage(activity, 0);

        assertEquals(2, activity.pageCount);
        assertEquals("a.png", ((NdbFileItem) activity.imageEntries.get(0)).fileName);
        // Index 2 is a.png's position in the zip's entry order (b.png=0, notes.txt=1, a.png=2).
        // The item keeps its original entry index after sorting.
        assertEquals(2, ((NdbFileItem) activity.imageEntries.get(0)).index);
        assertEquals(16, widthOf(activity.centerImage.getDrawable()));
    }

    @Test
    public void ndbComicNotLicensedHereStopsAtTheLicenceMessage() throws IOException {
        // A type 2 NDB with a single 8x8 picture page, written with licensedTo and a fixed
        // 32-character key. The test expects the reader to refuse it.
        File book = new NdbWriter(2, "Comic").licensedTo("0123456789ABCDEF0123456789ABCDEF")
                .picturePage("1", UmdParserTest.png(8, 8), 8, 8).write(temp.newFile("comic.ndb"));
        ComicActivity activity = open(book);
        // One idle is enough for the dialog to appear. centerImage staying without a drawable
        // shows that the refused book never reaches page display.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.ndb_not_authorized), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertNull(activity.centerImage.getDrawable());
    }
}
