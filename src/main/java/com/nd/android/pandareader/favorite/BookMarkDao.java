package com.nd.android.pandareader.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.favorite.model.BookMark;

/**
 * Bookmarks, kept in the bookmark table of FavoriteDao's database. Open before use, close after.
 * A mark is found by its book (path or book key), its location and its section offset (page).
 */
public class BookMarkDao implements PathListener {
    private static final String TABLE = FavoriteDao.TABLE_BOOKMARK;

    private SQLiteDatabase db;

    public synchronized void open() {
        db = FavoriteDao.Database.get().getWritableDatabase();
    }

    public synchronized void close() {
        db = null;
    }

    public static void closeCursor(Cursor cursor) {
        FavoriteDao.closeCursor(cursor);
    }

    /** The marks of an online book by its id, newest first. */
    public Cursor query(String bookId) {
        return db.query(TABLE, null, "bookId = ?", new String[]{bookId}, null, null, "time DESC");
    }

    /** Every mark, newest first (the bookmarks page). */
    public Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "time DESC");
    }

    /** True when the book has no mark on that page yet. */
    public boolean canAddBookMark(String path, int sectOffset) {
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "path = ? AND sectOffset = ?",
                new String[]{path, String.valueOf(sectOffset)}, null, null, null, "1");
        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasBookMark(String path, long location, int sectOffset) {
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, "path = ? AND location = ? AND sectOffset = ?",
                new String[]{path, String.valueOf(location), String.valueOf(sectOffset)}, null, null, null, "1");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean addBookMark(BookMark mark) {
        ContentValues values = new ContentValues();
        values.put("path", mark.getBookPath());
        values.put("bookId", mark.getBookId());
        values.put("url", mark.getUrl());
        values.put("readType", mark.getReadType());
        values.put("location", mark.getLocation());
        values.put("sectOffset", mark.getSectOffset());
        values.put("actualOffset", mark.getActualOffset());
        values.put("chapterIndex", mark.getChapterIndex());
        values.put("chapterId", mark.getChapterId());
        values.put("position", mark.getPosition());
        values.put("summary", mark.getSummary());
        values.put("percent", mark.getPercent());
        values.put("time", mark.getTime());
        values.put("markType", mark.getMarkType());
        return db.insert(TABLE, null, values) != -1;
    }

    /**
     * Removes the row with the given id; an id below 0 removes the book's marks at that place
     * instead: mode 0 matches location and section offset, any other mode matches the summary.
     */
    public boolean deleteBookMark(String path, int id, String summary, long location, int sectOffset, int mode) {
        int count;
        if (id >= 0) {
            count = db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        } else if (mode == 0) {
            count = db.delete(TABLE, "path = ? AND location = ? AND sectOffset = ?",
                    new String[]{path, String.valueOf(location), String.valueOf(sectOffset)});
        } else {
            count = db.delete(TABLE, "path = ? AND summary = ?", new String[]{path, summary});
        }
        return count > 0;
    }

    /**
     * The marks of the text book at path that lie on the page running from (startLocation,
     * startOffset) up to (endLocation, endOffset). The other arguments describe the mark
     * insertBookmark stores and do not narrow the search.
     */
    public Cursor queryBookmark(String path, String bookId, String url, int readType, String sourceUrl,
            long startLocation, int startOffset, long endLocation, int endOffset, int percent, int chapterPercent) {
        return db.query(TABLE, null,
                "path = ? AND (location > ? OR (location = ? AND sectOffset >= ?))"
                        + " AND (location < ? OR (location = ? AND sectOffset < ?))",
                new String[]{path, String.valueOf(startLocation), String.valueOf(startLocation),
                        String.valueOf(startOffset), String.valueOf(endLocation), String.valueOf(endLocation),
                        String.valueOf(endOffset)},
                null, null, null);
    }

    /**
     * Marks the text page running from (startLocation, startOffset) to (endLocation, endOffset) of
     * the chapter at chapterIndex (an online book reopens that chapter through url).
     */
    public boolean insertBookmark(String path, String bookId, String url, int chapterIndex, String sourceUrl,
            long startLocation, int startOffset, long endLocation, int endOffset, int percent, int chapterPercent) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("bookId", bookId);
        values.put("url", url);
        values.put("chapterIndex", chapterIndex);
        values.put("sourceUrl", sourceUrl);
        values.put("location", startLocation);
        values.put("sectOffset", startOffset);
        values.put("endLocation", endLocation);
        values.put("endOffset", endOffset);
        values.put("percent", percent);
        values.put("chapterPercent", chapterPercent);
        values.put("time", System.currentTimeMillis());
        return db.insert(TABLE, null, values) != -1;
    }

    /** A renamed file or folder takes its marks along. */
    @Override
    public void onRenamed(String oldPath, String newPath) {
        boolean wasOpen = db != null;
        if (!wasOpen) {
            open();
        }
        try {
            FavoriteDao.Database.renamePaths(db, TABLE, "path", oldPath, newPath);
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }

    /** A deleted file or folder drops its marks. */
    @Override
    public void onDeleted(String path) {
        boolean wasOpen = db != null;
        if (!wasOpen) {
            open();
        }
        try {
            FavoriteDao.Database.deletePaths(db, TABLE, "path", path);
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }
}
