/*
 * Builds a CHM book with the test ChmWriter and checks that ChmIndexParser reads its table of
 * contents from the toc.hhc sitemap. Entries come back as a flat list in document order, with
 * entities in titles decoded and links kept as written; an entry whose page is not in the book is
 * left out. Unreadable or absent files give null, and ChmFile.closeAll runs after each test.
 */
package com.nd.android.pandareaderlib.parser.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A plain Application is used instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChmFileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A book whose sitemap nests Two under One and names a page it lacks (notes.txt); its pages are
     * stored uncompressed.
     */
    public static File writeBook(File file) throws IOException {
        // The nested ul puts Two one level below Chapter & One; Notes points at notes.txt, which
        // is never added.
        new ChmWriter()
                .add("/toc.hhc", "<html><body><ul><li><object type=\"text/sitemap\">"
                        + "<param name=\"Name\" value=\"Chapter &amp; One\"><param name=\"Local\" value=\"ch1.htm\">"
                        + "</object><ul><li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Two\">"
                        + "<param name=\"Local\" value=\"html/ch2.htm#part\"></object></ul>"
                        + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Notes\">"
                        + "<param name=\"Local\" value=\"notes.txt\"></object></ul></body></html>")
                .add("/ch1.htm", "<html><head><title>t</title><style>p{}</style></head>"
                        + "<body><p>Hello&nbsp;world</p><p>Line &lt;2&gt;</p></body></html>")
                .add("/html/ch2.htm", "<p>two</p>")
                .write(file);
        return file;
    }

    @After
    public void close() {
        // Runs after every test, so ChmFile holds nothing open from one test into the next.
        ChmFile.closeAll();
    }

    @Test
    public void contentsComeFromTheSitemapInOrder() throws IOException {
        File book = writeBook(temp.newFile("book.chm"));
        // The result is flat: Two, nested in the sitemap, follows Chapter & One directly.
        List<CHMIndex> index = ChmIndexParser.parse(book.getPath());

        // Notes leads to no page of the book
        assertEquals(2, index.size());
        assertEquals("Chapter & One", index.get(0).getTitle());
        assertEquals("ch1.htm", index.get(0).getLink());
        // The link keeps its folder and its #part fragment as written.
        assertEquals("html/ch2.htm#part", index.get(1).getLink());
    }

    @Test
    public void unreadableFileGivesNoContents() throws IOException {
        File bad = temp.newFile("bad.chm");
        FileOutputStream out = new FileOutputStream(bad);
        // 200 zero bytes lack the ITSF signature the writer puts first.
        out.write(new byte[200]);
        out.close();

        assertNull(ChmIndexParser.parse(bad.getPath()));
        // A path with no file behind it gives null as well, not an exception.
        assertNull(ChmIndexParser.parse(new File(temp.getRoot(), "none.chm").getPath()));
    }
}
