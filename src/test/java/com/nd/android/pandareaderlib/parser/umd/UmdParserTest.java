/*
 * Tests the UMD readers against books built by UmdWriter. A text book is read through UmdParser
 * for type, title, chapters and joined text. A comic is opened through UmdDocument for pages,
 * chapter page numbers and decoded images. A last test checks that UmdDocument returns null for a
 * text book and for a non-UMD file, while UmdParser throws IOException on the latter. Each test
 * writes into a TemporaryFolder rule so paths are fresh.
 */
package com.nd.android.pandareaderlib.parser.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Robolectric runner supplies the Bitmap and BitmapDrawable classes the comic test decodes
 * into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UmdParserTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void textBookGivesTitleChaptersAndText() throws IOException {
        File file = temp.newFile("book.umd");
        // UmdWriter stores each newline as U+2029, and getContent is expected to turn them back
        // into \n.
        UmdWriter.writeText(file, "Tales", new String[]{"One", "Two"},
                new String[]{"First line\nsecond line\n", "The end\n"});
        UmdParser parser = new UmdParser();
        parser.parse(file.getPath());

        assertEquals(UmdParser.TYPE_TEXT, parser.getType());
        assertEquals("Tales", parser.getTitle());
        assertEquals(2, parser.getChapterCount());
        assertEquals("Two", parser.getChapters().get(1).toString());
        String text = parser.getContent();
        // The first chapter is 23 characters, so chapter two's offset is 46 bytes and 46 / 2 = 23
        // is where "The end\n" starts.
        assertEquals("First line\nsecond line\nThe end\n", text);
        // chapter offsets count bytes of the UTF-16LE text
        assertEquals("The end\n", text.substring(parser.getChapters().get(1).getOffset() / 2));
    }

    @Test
    public void comicBookGivesPagesAndChapterPages() throws IOException {
        File file = temp.newFile("comic.umd");
        // chapterPages {0, 2} puts the second chapter at page index 2, the third image, which is 6
        // pixels wide.
        UmdWriter.writeComic(file, "Comic", new String[]{"Start", "Later"}, new int[]{0, 2},
                new byte[][]{png(4, 3), png(5, 5), png(6, 2)});
        UmdDocument document = UmdDocument.open(file.getPath());

        assertNotNull(document);
        assertEquals("Comic", document.getTitle());
        assertEquals(3, document.getPageCount());
        assertEquals(2, document.getChapterOffsets()[1]);
        assertEquals("Later", document.getChapters().get(1).getTitle());
        // Page indices are zero-based, so index 2 is the last of three pages and index 3 is past
        // the end and gives null.
        Bitmap page = ((BitmapDrawable) document.getPageImage(2)).getBitmap();
        assertEquals(6, page.getWidth());
        assertNull(document.getPageImage(3));
    }

    @Test
    public void textBookIsNoComicAndBadFilesFail() throws IOException {
        File text = temp.newFile("text.umd");
        UmdWriter.writeText(text, "T", new String[]{"A"}, new String[]{"a"});
        // UmdDocument.open is for comics and returns null for a text book instead of throwing.
        assertNull(UmdDocument.open(text.getPath()));

        File bad = temp.newFile("bad.umd");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("not a umd file".getBytes("UTF-8"));
        out.close();
        assertNull(UmdDocument.open(bad.getPath()));
        try {
            // The same bad file that UmdDocument.open answers with null must make UmdParser.parse
            // throw IOException; fail() is reached only if it does not.
            new UmdParser().parse(bad.getPath());
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Produces a blank ARGB bitmap of the given size compressed to PNG at quality 100, used as
     * comic page bytes whose decoded width can be checked.
     */
    public static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
