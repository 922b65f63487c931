/*
 * Robolectric test of the chapter list for a text-type NDB. It writes a type 1 book with chapters
 * One at offset 0 and Two at offset 9 and two text pages. It starts NdbType1Activity with the path
 * and a totalOffset of 10, then checks that both chapters are listed but a click starts nothing
 * and shows the licence message. It then checks the static helpers findChapter and getChapterName
 * against those offsets.
 */
package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbWriter;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdbType1ActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chaptersAreListedButACopyNotLicensedHereStopsAtTheLicenceMessage() throws Exception {
        // "Page one\n" is 9 characters long, so the second page begins at offset 9, the same
        // offset given to chapter Two.
        File book = new NdbWriter(1, "Text").chapter("One", 0).chapter("Two", 9)
                .textPage("1", "Page one\n").textPage("2", "Page two").write(temp.newFile("text.ndb"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NdbType1Activity.class);
        intent.putExtra("ndbtype1filepath", book.getPath());
        intent.putExtra("totalOffset", 10L);
        NdbType1Activity activity = Robolectric.buildActivity(NdbType1Activity.class, intent).setup().get();
        ListView list = activity.listView;

        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // No started activity means the click did not open the reader. The licence dialog takes
        // its place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.ndb_not_authorized),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the text reader's chapter steps
        assertEquals(9, NdbType1Activity.findChapter(3, 2));
        assertEquals(0, NdbType1Activity.findChapter(12, 1));
        assertEquals(-1, NdbType1Activity.findChapter(3, 1));
        assertEquals("Two", NdbType1Activity.getChapterName(12));
    }
}
