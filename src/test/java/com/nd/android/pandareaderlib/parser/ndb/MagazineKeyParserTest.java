/*
 * Builds magazine keys with MagazineKeyParser.buildKey and parses them back, checking the header,
 * the ids and offsets read from them, and when a key counts as complete or valid.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Book keys: a key is complete when it names the book, with or without a reading position. */
public class MagazineKeyParserTest {
    @Test
    public void aKeyIsCompleteWhenItNamesTheBook() {
        MagazineKeyParser magazine = new MagazineKeyParser(MagazineKeyParser.buildKey(203, 5001, "Town Weekly"));
        assertTrue(magazine.isMagazine());
        assertFalse(magazine.isIncomplete());
        // The header holds only the two ids, not the name.
        assertEquals("ndbook://203/5001", magazine.getHeader());

        // In the five-argument form, the magazine id and the section offset come back from the
        // first and fourth arguments.
        MagazineKeyParser chapter = new MagazineKeyParser(MagazineKeyParser.buildKey(77, 2, 40L, 3, "Weekly"));
        assertFalse(chapter.isIncomplete());
        assertEquals(77, chapter.getMagazineId());
        assertEquals(3, chapter.getSectOffset());

        // The same ids with an empty name make an incomplete key.
        assertTrue(new MagazineKeyParser(MagazineKeyParser.buildKey(203, 5001, "")).isIncomplete());
        // A plain file path does not parse as a key at all.
        assertFalse(new MagazineKeyParser("/sdcard/book.ndb").isValid());
    }
}
