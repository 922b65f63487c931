/*
 * Writes NDB books with NdbWriter and reads them back: NdbParser gives the chapter list and
 * chapter offsets, while MobileKeyProvider gives each page's objects. A copy licensed to another
 * device id yields no text, and an empty file is not a valid book.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.model.NdbBook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdbParserTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void textBookGivesChaptersAndPageTexts() throws IOException {
        // Middle's offset, 11, is the length of "First page\n", the first page's text.
        File file = new NdbWriter(1, "Text book").chapter("Opening", 0).chapter("Middle", 11)
                .textPage("1", "First page\n").textPage("2", "Second page").write(temp.newFile("t.ndb"));
        NdbBook book = NdbParser.open(file.getPath()).getBook();

        assertEquals(2, book.getChapters().size());
        assertEquals("Middle", book.getChapters().get(1).toString());
        // Offsets come back as written, indexed the same way as getChapters.
        assertEquals(11, book.getChapterOffsets()[1]);
        MobileKeyProvider document = MobileKeyProvider.open(file.getPath());
        // Page 1 is the second page, and its first object is the text item holding that page's
        // text.
        assertEquals("Second page", ((CompressedText) document.getPage(1).getObjects().get(0)).getText());
    }

    @Test
    public void textOfAnUnlicensedCopyIsRefused() throws IOException {
        // The device key differs from this id, as the licence check test confirms, so the copy is
        // not licensed here.
        File file = new NdbWriter(1, "Text book").licensedTo("0123456789ABCDEF0123456789ABCDEF")
                .chapter("Opening", 0).textPage("1", "Secret").write(temp.newFile("t.ndb"));
        NdbParser parser = NdbParser.open(file.getPath());

        // getText takes a context for the licence check and answers null rather than throwing.
        assertNull(parser.getBook().getText(RuntimeEnvironment.getApplication()));
        // A zero-length file opens without error but is not valid.
        assertFalse(NdbParser.open(temp.newFile("empty.ndb").getPath()).isValid());
    }
}
