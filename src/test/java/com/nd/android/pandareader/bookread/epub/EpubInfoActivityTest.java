/*
 * Robolectric test of the EPUB contents screen. writeBook builds a minimal EPUB zip:
 * container.xml, an OPF package with manifest and spine, and an NCX nav map with 21 chapters, one
 * of which has a nested sub-chapter. The test opens the activity at the sub-chapter and waits for
 * the list to load. It then checks that the first page expands the branch holding that chapter,
 * that the next button pages on, and that a click returns the chosen chapter's flat index.
 * EpubReader.release runs after each test, so whatever the reader holds for one book does not
 * reach the next test.
 */
package com.nd.android.pandareader.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nd.android.pandareader.ApplicationInit;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubInfoActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        EpubReader.release();
    }

    /** 21 top-level chapters C1..C21; C2 has the sub-chapter C2.1 (flat index 2). */
    private File writeBook() throws IOException {
        // All three builders are filled in one loop. Chapter i gets a navPoint, a manifest item
        // with id "c"+i and a spine itemref to that id, so the three lists stay in the same order.
        StringBuilder nav = new StringBuilder();
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 1; i <= 21; i++) {
            nav.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>C").append(i)
                    .append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/>");
            // The child navPoint is appended before C2's closing tag, so it nests inside C2. It
            // points to an anchor in c2.xhtml and adds no manifest or spine entry. Flat order
            // becomes C1=0, C2=1, C2.1=2, C3=3 and so on up to C21=21.
            if (i == 2) {
                nav.append("<navPoint id=\"n2a\"><navLabel><text>C2.1</text></navLabel>"
                        + "<content src=\"c2.xhtml#a\"/></navPoint>");
            }
            nav.append("</navPoint>");
            manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
        }
        File file = temp.newFile("book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // container.xml names OPS/book.opf as the root file. In the package, the spine's toc
        // attribute "ncx" refers to the manifest item for toc.ncx, which is where the nav map is
        // found.
        put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
        put(zip, "OPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata>"
                + "<dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">Tales</dc:title></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        put(zip, "OPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>" + nav
                + "</navMap></ncx>");
        zip.close();
        return file;
    }

    /**
     * Each call writes one UTF-8 entry and closes it before the next putNextEntry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void contentsTreeIsPagedAndReturnsTheChosenChapter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubInfoActivity.class);
        intent.putExtra("absolutePath", writeBook().getPath());
        // Index 2 is C2.1 in the flat order, so the reader's current chapter sits inside C2's
        // branch.
        intent.putExtra("chapter_index", 2);
        EpubInfoActivity activity = Robolectric.buildActivity(EpubInfoActivity.class, intent).setup().get();
        ListView list = activity.listView;
        // Polls the looper at most 200 times, 10 ms apart, until the asynchronously built adapter
        // is set.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter page = list.getAdapter();

        // page 1: C1..C20, with C2 opened to show the last read C2.1
        assertEquals("1/2", activity.pageText.getText().toString());
        // The first page holds 21 rows: the twenty top-level chapters C1..C20 plus C2.1 shown
        // under C2. That puts C2.1 at row 2 and pushes C3 to row 3.
        assertEquals(21, page.getCount());
        assertEquals("C2.1", ((EpubChapter) page.getItem(2)).getName());
        assertEquals("C3", ((EpubChapter) page.getItem(3)).getName());

        // The second page holds only C21. Clicking its row 0 must return flat index 21, counting
        // the twenty chapters before it plus C2.1.
        activity.nextButton.performClick();
        page = list.getAdapter();
        assertEquals("2/2", activity.pageText.getText().toString());
        assertEquals(1, page.getCount());
        list.performItemClick(page.getView(0, null, list), 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(21, shadowOf(activity).getResultIntent().getIntExtra("chapter_index", -1));
        assertTrue(activity.isFinishing());
    }
}
