/*
 * Tests UMDContents, the chapter list shown for a UMD book. Books are written by UmdWriter into a
 * temporary folder and opened through an intent carrying the absolutePath and from extras, with
 * the activity taken through setup by Robolectric. A text book lists its chapters, and a click
 * starts TextViewerActivity at the chapter's character offset. A comic book is forwarded straight
 * to ComicActivity, and the list then finishes. ApplicationInit.appContext is set before each test
 * so that code reading that static context finds the test application.
 */
package com.nd.android.pandareader.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UMDContentsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    private UMDContents open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UMDContents.class);
        intent.putExtra("absolutePath", book.getPath());
        intent.putExtra("from", "FileBrowser");
        return Robolectric.buildActivity(UMDContents.class, intent).setup().get();
    }

    @Test
    public void textBookChapterOpensInTheTextReaderAtItsOffset() throws Exception {
        File book = temp.newFile("tales.umd");
        // The chapter texts "abc\n" and "defg\n" start at characters 0 and 4.
        UmdWriter.writeText(book, "Tales", new String[]{"One", "Two"}, new String[]{"abc\n", "defg\n"});
        UMDContents activity = open(book);
        ListView list = activity.listView;

        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is chapter "Two", whose text starts after the four characters of "abc\n".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(book.getPath(), started.getStringExtra("absolutePath"));
        // positions are chars of the text: "abc\n" comes first
        assertEquals(4L, started.getLongExtra("location", -1));
        // the text reader's chapter steps use the same table
        assertEquals(4, UMDContents.findChapter(2, 2));
        // From character 5, inside "Two", argument 2 yields -1 because no chapter follows;
        // argument 1 yields 0, the start of "One". From character 2, argument 2 yielded 4, the
        // start of "Two".
        assertEquals(-1, UMDContents.findChapter(5, 2));
        assertEquals(0, UMDContents.findChapter(5, 1));
        // Character 5 lies in the second chapter, so its name is returned.
        assertEquals("Two", UMDContents.getChapterName(5));
    }

    @Test
    public void comicBookGoesToTheComicReader() throws Exception {
        File book = temp.newFile("comic.umd");
        UmdWriter.writeComic(book, "Comic", new String[]{"A"}, new int[]{0},
                new byte[][]{UmdParserTest.png(4, 4)});
        UMDContents activity = open(book);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(book), started.getData());
        // The list finishes itself after forwarding the book, so it stays off the back stack.
        assertTrue(activity.isFinishing());
    }
}
