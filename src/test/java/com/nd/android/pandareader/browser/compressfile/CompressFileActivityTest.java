/*
 * Writes a four-entry zip and opens CompressFileActivity on it through the compressfilepath extra.
 * The tests then check the listed entries and the intent a click starts. Only three entries are
 * listed, with skip.bin left out, in name order. A text entry opens TextViewerActivity on the
 * archive itself. An image entry is first written out as a file and then opened in VipImage.
 */
package com.nd.android.pandareader.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompressFileActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Set before each test so that code reaching ApplicationInit.appContext finds the
        // Robolectric application.
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    /** Entries in archive order: b.txt, skip.bin, c.png, a.html. */
    private File writeZip() throws IOException {
        File file = temp.newFile("box.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "b.txt", "text".getBytes(StandardCharsets.UTF_8));
        put(zip, "skip.bin", new byte[]{1, 2});
        // A real 3 by 3 PNG from UmdParserTest.png, unlike the plain bytes of the other entries.
        put(zip, "c.png", UmdParserTest.png(3, 3));
        put(zip, "a.html", "<p>a</p>".getBytes(StandardCharsets.UTF_8));
        zip.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        // Each entry is opened, written and closed before the next one starts.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private CompressFileActivity open(File zip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressFileActivity.class);
        intent.putExtra("compressfilepath", zip.getPath());
        intent.putExtra("chapterName", "b.txt");
        return Robolectric.buildActivity(CompressFileActivity.class, intent).setup().get();
    }

    @Test
    public void readableEntriesAreListedByNameAndATextEntryOpensInTheReader() throws IOException {
        File zip = writeZip();
        CompressFileActivity activity = open(zip);
        ListView list = activity.listView;

        // Listed by name: a.html at 0, b.txt at 1 and c.png at 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("a.html", list.getAdapter().getItem(0));
        // Position 1 in the list is b.txt, yet chapterIndex below is 0, which is b.txt's place in
        // the archive. So the index follows archive order, not the sorted list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        // For a text entry, absolutePath is the zip itself and the entry travels as chapterName.
        assertEquals(zip.getPath(), started.getStringExtra("absolutePath"));
        assertEquals("b.txt", started.getStringExtra("chapterName"));
        assertEquals(0, started.getIntExtra("chapterIndex", -1));
        assertEquals("RARBrowser", started.getStringExtra("from"));
    }

    @Test
    public void anImageEntryIsExtractedForTheImageViewer() throws IOException {
        CompressFileActivity activity = open(writeZip());
        ListView list = activity.listView;
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipImage.class.getName(), started.getComponent().getClassName());
        // For an image, absolutePath names a file that exists on disk. chapterIndex 2 is c.png's
        // place in the archive, after b.txt and skip.bin.
        assertTrue(new File(started.getStringExtra("absolutePath")).isFile());
        assertEquals(2, started.getIntExtra("chapterIndex", -1));
    }
}
