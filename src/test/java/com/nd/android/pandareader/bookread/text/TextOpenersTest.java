/*
 * Opens books through BookSource, with the same openers the viewers use, and checks the plain text
 * that comes out for each packed format. setUp must load ViewerActivity and set its static context
 * before any open call, because the openers come from the class's static setup and read that
 * context. Each book is written into the temporary folder with a writer for its format, then
 * opened by path and by entry or chapter index.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.book.BookSource;
import com.nd.android.pandareaderlib.parser.chm.ChmFileTest;
import com.nd.android.pandareaderlib.parser.ndb.NdbWriter;
import com.nd.android.pandareaderlib.parser.umd.UmdWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The text the text reader gets for the packed formats: a UMD book whole, an archive's entry by
 * its index, a CHM page with its line breaks, and nothing from an NDB copy not licensed to this
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextOpenersTest {
    /**
     * Holds the written books; each test writes its own files under fresh names.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Set before the viewer class is loaded, so that its static setup finds a context.
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
        // the viewers register their openers when their class is set up, as on opening a book
        Class.forName(ViewerActivity.class.getName());
        // The viewer keeps its own static context field, which is set by reflection here because
        // this test does not build an activity.
        ReflectionHelpers.setStaticField(ViewerActivity.class, "appContext", RuntimeEnvironment.getApplication());
    }

    @Test
    public void umdTextIsTheWholeBookAndAnArchiveEntryIsReadByIndex() throws IOException {
        File umd = temp.newFile("story.umd");
        // Writes a book with two chapters. The text keeps "<b>" as plain characters and ends each
        // chapter with a line break.
        UmdWriter.writeText(umd, "Story", new String[]{"A", "B"}, new String[]{"One <b>\n", "Two\n"});
        // Index 0 returns the whole book, the chapters joined in order, with the markup-like text
        // left as it is.
        assertEquals("One <b>\nTwo\n", BookSource.open(umd.getPath(), 0).getText());

        // The upper-case ".ZIP" name must still reach the archive opener.
        File zip = temp.newFile("bundle.ZIP");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        String[][] entries = {{"a.txt", "first\nline"}, {"b.htm", "<p>web</p><p>page</p>"}};
        for (String[] entry : entries) {
            out.putNextEntry(new ZipEntry(entry[0]));
            out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        assertEquals("first\nline", BookSource.open(zip.getPath(), 0).getText());
        // Index 1 is the HTML entry: its tags are dropped and each paragraph ends up on its own
        // line.
        assertEquals("web\npage", BookSource.open(zip.getPath(), 1).getText());
    }

    @Test
    public void aChmPageKeepsItsLineBreaks() throws IOException {
        File chm = ChmFileTest.writeBook(temp.newFile("book.chm"));
        // The first page keeps its line break and its literal angle brackets; index 1 is the
        // second page.
        assertEquals("Hello world\nLine <2>", BookSource.open(chm.getPath(), 0).getText());
        assertEquals("two", BookSource.open(chm.getPath(), 1).getText());
    }

    @Test
    public void ndbCopyNotLicensedHereGivesNoText() throws IOException {
        // The copy is licensed to the given key, which does not match this device, so opening it
        // must fail.
        File ndb = new NdbWriter(1, "Text").licensedTo("0123456789ABCDEF0123456789ABCDEF").chapter("One", 0)
                .textPage("1", "secret").write(temp.newFile("text.ndb"));
        // Opening must throw an IOException rather than return an empty text; if it returns,
        // fail() ends the test.
        try {
            BookSource.open(ndb.getPath(), 0);
            fail();
        } catch (IOException expected) {
        }
    }
}
