/*
 * Robolectric tests for the CHM contents screen. Each test writes a book into a temporary folder,
 * starts the activity with its path and a chapter index, and checks what the screen shows and what
 * it returns. The list is filled asynchronously, so the first test polls the main looper until an
 * adapter appears. The second test feeds a file of 64 zero bytes and expects a toast and the
 * activity finishing. ChmFile.closeAll runs after each test, so no open book carries into the next
 * one.
 */
package com.nd.android.pandareader.bookread.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.parser.chm.ChmFileTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CHMIndex2ActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The config installs a plain Application, so the static ApplicationInit.appContext is
        // pointed at Robolectric's application before each test.
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ChmFile.closeAll();
    }

    /**
     * setup() drives the activity through create, start and resume, so loading has already begun
     * when the activity is returned. The chapter_index extra is 1 for every caller.
     */
    private CHMIndex2Activity open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CHMIndex2Activity.class);
        intent.putExtra("absolutePath", book.getPath());
        intent.putExtra("chapter_index", 1);
        return Robolectric.buildActivity(CHMIndex2Activity.class, intent).setup().get();
    }

    @Test
    public void contentsListThePagesAndReturnTheChosenOne() throws Exception {
        CHMIndex2Activity activity = open(ChmFileTest.writeBook(temp.newFile("book.chm")));
        ListView list = activity.listView;
        // Polls at most 200 rounds of a 10 ms sleep plus a main-looper idle, about 2 s, and stops
        // as soon as an adapter is set. If no adapter ever appears, the next assertions fail on a
        // null adapter.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the list replaces the loading state
        assertEquals(View.VISIBLE, list.getVisibility());
        // the sitemap entry without a page in the book is left out
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second of the two kept pages, and its row view is a plain TextView
        // whose text is the page title.
        assertEquals("Two", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // The assertions after this click expect RESULT_OK, a result intent whose chapter_index
        // equals the clicked position 1, and the activity finishing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("chapter_index", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableBookIsReportedAndClosed() throws IOException {
        File bad = temp.newFile("bad.chm");
        FileOutputStream out = new FileOutputStream(bad);
        // Sixty-four zero bytes give a file that exists but is not a readable CHM, so opening must
        // fail inside the activity rather than in the test.
        out.write(new byte[64]);
        out.close();
        CHMIndex2Activity activity = open(bad);

        // No looper idling happens here, so the toast and the finish must already have happened by
        // the time setup() returns.
        assertEquals(activity.getString(R.string.unzip_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
