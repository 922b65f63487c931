/*
 * Writes rows into the reading history, bookmark and note tables through FavoriteDao and
 * BookMarkDao. It reads them back by column position through the same cursors the callers use.
 * Before each test the application context is set and the history is cleared, and the dao is
 * closed after the test. BookMarkDao has to be opened before each use and closed after it.
 */
package com.nd.android.pandareader.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The history and bookmark tables, written the way the readers write them and read back at the
 * column positions the shelf, history page and online launchers read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteDaoTest {
    /**
     * One dao per test. It is opened in openDao and closed in closeDao.
     */
    private FavoriteDao dao;

    @Before
    public void openDao() {
        // The context is set before the dao is created and opened.
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
        dao = new FavoriteDao();
        dao.open();
        // The history is emptied so that each test counts rows from zero.
        dao.deleteAll();
    }

    @After
    public void closeDao() {
        dao.close();
    }

    /**
     * Fills every column with a fixed value so that each one can be checked at its cursor
     * position. Only the path and the read time differ between records. The path also sets the
     * name, so "/sd/a.txt" becomes "Name of /sd/a.txt".
     */
    private static FavoriteRecord record(String path, long readTime) {
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath(path);
        record.setBookName("Name of " + path);
        record.setLocation(1234L);
        record.setSectOffset(5);
        record.setActualOffset(77);
        record.setReadTime(readTime);
        record.setProgress(40);
        record.setChapterName("Chapter 3");
        record.setChapterIndex(2);
        record.setActionUrl("ndaction:readbook(9,2)");
        record.setExtraInfo("extra");
        record.setBookType(2);
        return record;
    }

    @Test
    public void historyColumnsAreWhereFavoritesPageReadsThem() {
        // b is read at 2000 and a at 1000. They are inserted newest first, so any order seen below
        // comes from the query and not from the insert order.
        dao.insert(record("/sd/b.txt", 2000L));
        dao.insert(record("/sd/a.txt", 1000L));

        // FavoritesPage: query(false), newest at the end of the cursor.
        Cursor cursor = dao.query(false);
        try {
            assertEquals(2, cursor.getCount());
            // query(false) sorts by ascending read time, so the last row is b, read at 2000.
            cursor.moveToLast();
            assertEquals("/sd/b.txt", cursor.getString(0));
            assertEquals("Name of /sd/b.txt", cursor.getString(1));
            assertEquals(1234L, cursor.getLong(2));
            assertEquals(5, cursor.getInt(3));
            assertEquals(77, cursor.getInt(4));
            assertEquals(2000L, cursor.getLong(5));
            assertEquals(40, cursor.getInt(7));
            assertEquals("Chapter 3", cursor.getString(8));
            assertEquals(2, cursor.getInt(9));
            assertEquals("ndaction:readbook(9,2)", cursor.getString(13));
            assertEquals("extra", cursor.getString(14));
            assertEquals(2, cursor.getInt(15));
        } finally {
            cursor.close();
        }
        // UnfinishLoadTask: query(true), newest first.
        cursor = dao.query(true);
        try {
            cursor.moveToFirst();
            assertEquals("/sd/b.txt", cursor.getString(0));
        } finally {
            cursor.close();
        }
        // ComicActivity / MagazineActivity resume from the section offset.
        assertFalse(dao.isMissing("/sd/a.txt"));
        // The offset that getOffset returns is the section offset, 5, not the actual offset, 77.
        assertEquals(5, dao.getOffset("/sd/a.txt"));
        assertEquals(2000L, dao.findByPath("/sd/b.txt").getReadTime());

        dao.delete("/sd/a.txt");
        assertTrue(dao.isMissing("/sd/a.txt"));
        // Once the path has been deleted, getOffset falls back to 0.
        assertEquals(0, dao.getOffset("/sd/a.txt"));
    }

    @Test
    public void onlineBookIsFoundByTheIdAndTypeInItsKey() {
        // TextReaderLauncher stores an online book under its key, without id or type.
        FavoriteRecord online = new FavoriteRecord();
        // The path is the key built from 201, 4711 and the book name. No separate id or type
        // column is set, so the lookup below has to find the book through the key.
        online.setFilePath(MagazineKeyParser.buildKey(201, 4711L, "Some Book"));
        online.setChapterIndex(12);
        online.setActualOffset(345);
        online.setReadTime(10L);
        dao.insert(online);

        // ChapterLauncher / NdbType1OnlineActivity: query(id, 2), col 0 key, 9 chapter, 15 offset.
        Cursor cursor = dao.query("4711", 2);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(201, new MagazineKeyParser(cursor.getString(0)).getType());
            assertEquals(12, cursor.getInt(9));
            assertEquals(345, cursor.getInt(15));
        } finally {
            cursor.close();
        }
        Cursor magazines = dao.query("4711", 3);
        try {
            assertEquals(0, magazines.getCount());
        } finally {
            magazines.close();
        }
    }

    @Test
    public void renameAndDeleteFollowTheShelfFiles() {
        // The prefix "old" is contained in "older", so the rename has to match whole folder names
        // and not plain string prefixes.
        dao.insert(record("/sd/books/old/a.txt", 1L));
        dao.insert(record("/sd/books/older/b.txt", 2L));
        BookMarkDao marks = new BookMarkDao();
        BookMark mark = new BookMark();
        mark.setBookPath("/sd/books/old/a.txt");
        mark.setSectOffset(3);
        marks.open();
        assertTrue(marks.addBookMark(mark));
        marks.close();

        // Shelf rename of the folder "old": only paths below it move ("older" stays).
        dao.onRenamed("/sd/books/old", "/sd/books/new");
        marks.onRenamed("/sd/books/old", "/sd/books/new");
        assertNull(dao.findByPath("/sd/books/old/a.txt"));
        // The record keeps its section offset, 5, under the new path.
        assertEquals(5, dao.getOffset("/sd/books/new/a.txt"));
        assertFalse(dao.isMissing("/sd/books/older/b.txt"));
        marks.open();
        assertTrue(marks.hasBookMark("/sd/books/new/a.txt", 0L, 3));
        marks.close();

        // Deleting the folder removes the bookmark and the history record below it. canAddBookMark
        // then turns true again for that page.
        marks.onDeleted("/sd/books/new");
        dao.onDeleted("/sd/books/new");
        assertTrue(dao.isMissing("/sd/books/new/a.txt"));
        marks.open();
        assertTrue(marks.canAddBookMark("/sd/books/new/a.txt", 3));
        marks.close();
    }

    @Test
    public void bookmarkOnceAPageAndFindItOnThatPageOnly() {
        BookMarkDao marks = new BookMarkDao();
        marks.open();
        try {
            BookMark mark = new BookMark();
            mark.setBookPath("/sd/a.ndb");
            mark.setSectOffset(7);
            mark.setSummary("page 8");
            // Only one mark per page is allowed. canAddBookMark turns false once section offset 7
            // holds a mark.
            assertTrue(marks.canAddBookMark("/sd/a.ndb", 7));
            assertTrue(marks.addBookMark(mark));
            assertFalse(marks.canAddBookMark("/sd/a.ndb", 7));
            assertTrue(marks.hasBookMark("/sd/a.ndb", 0L, 7));
            assertTrue(marks.deleteBookMark("/sd/a.ndb", -1, "page 8", 0L, 7, 0));
            assertFalse(marks.hasBookMark("/sd/a.ndb", 0L, 7));

            // The text reader marks a page span and asks whether the page on screen holds a mark.
            assertTrue(marks.insertBookmark("/sd/a.txt", "", null, 0, null, 100L, 0, 900L, 0, 10, 50));
            Cursor onPage = marks.queryBookmark("/sd/a.txt", "", null, 0, null, 100L, 0, 900L, 0, 10, 50);
            // This page starts at 900, where the mark ends, and it finds nothing. A mark therefore
            // counts only on the page whose span it was set on.
            Cursor nextPage = marks.queryBookmark("/sd/a.txt", "", null, 0, null, 900L, 0, 1700L, 0, 20, 90);
            try {
                assertEquals(1, onPage.getCount());
                assertEquals(0, nextPage.getCount());
            } finally {
                onPage.close();
                nextPage.close();
            }
        } finally {
            marks.close();
        }
    }

    @Test
    public void noteTextIsSavedOnThePassageItMarks() {
        // The reader adds the marked passage, then the note editor's text is saved on it.
        FavoriteNoteItem note = new FavoriteNoteItem();
        note.setBookKey("/sd/a.txt");
        note.setStartPosition(120L);
        note.setEndPosition(180L);
        note.setSourceKey("src");
        note.setDeviceKey("dev");
        // The passage is inserted first with no note text. The save below fills in the note on
        // that existing row.
        dao.insert(note);

        note.setNote("worth reading twice");
        // save returns the number of rows it updated. Here that is 1, the passage inserted above.
        assertEquals(1, dao.save(note));
        // The note table is read directly to check that the text was stored.
        Cursor cursor = FavoriteDao.Database.get().getReadableDatabase().query(FavoriteDao.TABLE_NOTE,
                new String[]{"note"}, "bookKey = ?", new String[]{"/sd/a.txt"}, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("worth reading twice", cursor.getString(0));
        } finally {
            cursor.close();
        }
        // Another passage of the book holds no note to save on.
        note.setEndPosition(200L);
        // With the end position changed from 180 to 200 no row matches, so save updates 0 rows.
        assertEquals(0, dao.save(note));
    }
}
