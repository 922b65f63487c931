package com.nd.android.pandareader.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

/**
 * Reading history and text notes. Every caller opens the DAO, works on it and closes it again;
 * the database itself stays with the application.
 * <p>
 * History cursors have the column order of {@link #HISTORY_COLUMNS}: 0 path, 1 name,
 * 2 location, 3 sectOffset, 4 actualOffset, 5 readTime, 6 bookId, 7 progress, 8 chapterName,
 * 9 chapterIndex, 10 chapterId, 11 folderName, 12 position, 13 actionUrl, 14 extraInfo,
 * 15 bookType, 16 favoriteType. The lookups that a reader uses to resume a book
 * ({@link #query(String, int)}, {@link #queryBookById}, {@link #queryByPath}, {@link #queryEntry},
 * {@link #queryByBook}) return {@link #POSITION_COLUMNS}, where column 15 is actualOffset.
 */
public class FavoriteDao implements PathListener {
    static final String TABLE_HISTORY = "favorite";
    static final String TABLE_NOTE = "note";
    static final String TABLE_BOOKMARK = "bookmark";

    static final String[] HISTORY_COLUMNS = {"path", "name", "location", "sectOffset", "actualOffset", "readTime",
            "bookId", "progress", "chapterName", "chapterIndex", "chapterId", "folderName", "position", "actionUrl",
            "extraInfo", "bookType", "favoriteType"};

    static final String[] POSITION_COLUMNS = {"path", "name", "location", "sectOffset", "actualOffset", "readTime",
            "bookId", "progress", "chapterName", "chapterIndex", "chapterId", "folderName", "position", "actionUrl",
            "extraInfo", "actualOffset", "favoriteType"};

    private SQLiteDatabase db;

    public synchronized void open() {
        db = Database.get().getWritableDatabase();
    }

    public synchronized void close() {
        db = null;
    }

    public synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Newest first when newestFirst is true, else oldest first. */
    public Cursor query(boolean newestFirst) {
        return db.query(TABLE_HISTORY, HISTORY_COLUMNS, null, null, null, null,
                "readTime " + (newestFirst ? "DESC" : "ASC"));
    }

    /**
     * The books the shelf adds from the history: those read outside the shelf folder (its own
     * books and folders are listed from the folder), once each, the last read first. Column 0 path.
     */
    public Cursor queryAll() {
        String shelf = BookFileUtils.getRootPath() + "/";
        return db.query(TABLE_HISTORY, new String[]{"path"}, "substr(path, 1, length(?)) != ?",
                new String[]{shelf, shelf}, "path", null, "MAX(readTime) DESC");
    }

    /**
     * The rows of an online book by its id and book type (0 online novel, 1 comic, 2 book,
     * 3 magazine), newest first.
     */
    public Cursor query(String bookId, int bookType) {
        return db.query(TABLE_HISTORY, POSITION_COLUMNS, "bookId = ? AND bookType = ?",
                new String[]{bookId, String.valueOf(bookType)}, null, null, "readTime DESC");
    }

    public Cursor queryBookById(String bookId) {
        return db.query(TABLE_HISTORY, POSITION_COLUMNS, "bookId = ?", new String[]{bookId}, null, null,
                "readTime DESC");
    }

    public Cursor queryByPath(String path) {
        return db.query(TABLE_HISTORY, POSITION_COLUMNS, "path = ?", new String[]{path}, null, null,
                "readTime DESC");
    }

    /** The row of one entry (chapter file) inside an archive. */
    public Cursor queryEntry(String path, String chapterName) {
        return db.query(TABLE_HISTORY, POSITION_COLUMNS, "path = ? AND chapterName = ?",
                new String[]{path, chapterName}, null, null, "readTime DESC");
    }

    public Cursor queryByBook(String bookName) {
        return db.query(TABLE_HISTORY, POSITION_COLUMNS, "name = ?", new String[]{bookName}, null, null,
                "readTime DESC");
    }

    public FavoriteRecord findByPath(String path) {
        return findRecord("path = ?", path);
    }

    public FavoriteRecord findByBookId(String bookId) {
        return findRecord("bookId = ?", bookId);
    }

    private FavoriteRecord findRecord(String selection, String value) {
        if (value == null) {
            return null;
        }
        Cursor cursor = db.query(TABLE_HISTORY, HISTORY_COLUMNS, selection, new String[]{value}, null, null,
                "readTime DESC", "1");
        try {
            return cursor.moveToFirst() ? toRecord(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    static FavoriteRecord toRecord(Cursor cursor) {
        FavoriteRecord record = new FavoriteRecord();
        record.setFilePath(cursor.getString(0));
        record.setBookName(cursor.getString(1));
        record.setLocation(cursor.getLong(2));
        record.setSectOffset(cursor.getInt(3));
        record.setActualOffset(cursor.getInt(4));
        record.setReadTime(cursor.getLong(5));
        record.setBookId(cursor.getString(6));
        record.setProgress(cursor.getInt(7));
        record.setChapterName(cursor.getString(8));
        record.setChapterIndex(cursor.getInt(9));
        record.setChapterId(cursor.getLong(10));
        record.setFolderName(cursor.getString(11));
        record.setPosition(cursor.getInt(12));
        record.setActionUrl(cursor.getString(13));
        record.setExtraInfo(cursor.getString(14));
        record.setBookType(cursor.getInt(15));
        record.setFavoriteType(cursor.getInt(16));
        return record;
    }

    /** True when no history row exists for the path. */
    public boolean isMissing(String path) {
        Cursor cursor = db.query(TABLE_HISTORY, new String[]{"path"}, "path = ?", new String[]{path}, null, null,
                null, "1");
        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    /** The section offset (page) last read in the book at path, 0 when there is none. */
    public int getOffset(String path) {
        FavoriteRecord record = findByPath(path);
        return record == null ? 0 : record.getSectOffset();
    }

    /**
     * Adds a history row. An online book read through a book key gets its id and type from the
     * key when the record does not carry them.
     */
    public long insert(FavoriteRecord record) {
        String bookId = record.getBookId();
        int bookType = record.getBookType();
        MagazineKeyParser key = new MagazineKeyParser(record.getFilePath());
        if (key.isValid()) {
            if (TextUtils.isEmpty(bookId)) {
                bookId = String.valueOf(key.getMagazineId());
            }
            if (bookType < 0) {
                bookType = key.isMagazine() ? 3 : 2;
            }
        }
        ContentValues values = new ContentValues();
        values.put("path", record.getFilePath());
        values.put("name", record.getBookName());
        values.put("location", record.getLocation());
        values.put("sectOffset", record.getSectOffset());
        values.put("actualOffset", record.getActualOffset());
        values.put("readTime", record.getReadTime());
        values.put("bookId", bookId);
        values.put("progress", record.getProgress());
        values.put("chapterName", record.getChapterName());
        values.put("chapterIndex", record.getChapterIndex());
        values.put("chapterId", record.getChapterId());
        values.put("folderName", record.getFolderName());
        values.put("position", record.getPosition());
        values.put("actionUrl", record.getActionUrl());
        values.put("extraInfo", record.getExtraInfo());
        values.put("bookType", bookType);
        values.put("favoriteType", record.getFavoriteType());
        return db.insert(TABLE_HISTORY, null, values);
    }

    public int delete(String path) {
        return db.delete(TABLE_HISTORY, "path = ?", new String[]{path});
    }

    public int deleteAll() {
        return db.delete(TABLE_HISTORY, null, null);
    }

    /** Records the archive entry last read in the archive at path. */
    public int updateChapter(String path, String chapterName) {
        ContentValues values = new ContentValues();
        values.put("chapterName", chapterName);
        return db.update(TABLE_HISTORY, values, "path = ?", new String[]{path});
    }

    /** Adds a note on a passage of a book. */
    public long insert(FavoriteNoteItem note) {
        ContentValues values = new ContentValues();
        values.put("bookKey", note.getBookKey());
        values.put("chapterIndex", note.getChapterIndex());
        values.put("chapterName", note.getChapterName());
        values.put("chapterTitle", note.getChapterTitle());
        values.put("pageOffset", note.getPageOffset());
        values.put("pageNumber", note.getPageNumber());
        values.put("percent", note.getPercent());
        values.put("timestamp", note.getTimestamp());
        values.put("type", note.getType());
        values.put("url", note.getUrl());
        values.put("sourceType", note.getSourceType());
        values.put("startPosition", note.getStartPosition());
        values.put("endPosition", note.getEndPosition());
        values.put("sourceKey", note.getSourceKey());
        values.put("deviceKey", note.getDeviceKey());
        values.put("note", note.getNote());
        return db.insert(TABLE_NOTE, null, values);
    }

    /** The notes of one chapter of a book: 0 startPosition, 1 endPosition, 2 note, 3 sourceKey, 4 deviceKey. */
    public Cursor queryNotes(String bookKey, int chapterIndex) {
        return db.query(TABLE_NOTE, new String[]{"startPosition", "endPosition", "note", "sourceKey", "deviceKey"},
                "bookKey = ? AND chapterIndex = ?", new String[]{bookKey, String.valueOf(chapterIndex)}, null, null,
                "startPosition");
    }

    /** Stores the text written for the passage the item marks. */
    public int save(FavoriteNoteItem item) {
        ContentValues values = new ContentValues();
        values.put("note", item.getNote());
        return db.update(TABLE_NOTE, values,
                "sourceKey = ? AND deviceKey = ? AND startPosition = ? AND endPosition = ?",
                new String[]{item.getSourceKey(), item.getDeviceKey(), String.valueOf(item.getStartPosition()),
                        String.valueOf(item.getEndPosition())});
    }

    /** A renamed file or folder takes its history and notes along. */
    @Override
    public void onRenamed(String oldPath, String newPath) {
        boolean wasOpen = isOpen();
        if (!wasOpen) {
            open();
        }
        try {
            Database.renamePaths(db, TABLE_HISTORY, "path", oldPath, newPath);
            Database.renamePaths(db, TABLE_NOTE, "bookKey", oldPath, newPath);
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }

    /** A deleted file or folder drops its history and notes. */
    @Override
    public void onDeleted(String path) {
        boolean wasOpen = isOpen();
        if (!wasOpen) {
            open();
        }
        try {
            Database.deletePaths(db, TABLE_HISTORY, "path", path);
            Database.deletePaths(db, TABLE_NOTE, "bookKey", path);
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }

    /** The application's database of history, notes and bookmarks. */
    static final class Database extends SQLiteOpenHelper {
        private static final String NAME = "favorite.db";
        private static final int VERSION = 1;
        private static Database instance;
        private static Context instanceContext;

        private Database(Context context) {
            super(context, NAME, null, VERSION);
        }

        /** The database of the application that ApplicationInit.appContext belongs to. */
        static synchronized Database get() {
            Context context = ApplicationInit.appContext;
            if (context == null) {
                throw new IllegalStateException("application context not set");
            }
            context = context.getApplicationContext();
            if (instance == null || instanceContext != context) {
                instance = new Database(context);
                instanceContext = context;
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT,"
                    + " location INTEGER, sectOffset INTEGER, actualOffset INTEGER, readTime INTEGER, bookId TEXT,"
                    + " progress INTEGER, chapterName TEXT, chapterIndex INTEGER, chapterId INTEGER, folderName TEXT,"
                    + " position INTEGER, actionUrl TEXT, extraInfo TEXT, bookType INTEGER, favoriteType INTEGER)");
            db.execSQL("CREATE INDEX favorite_path ON " + TABLE_HISTORY + " (path)");
            db.execSQL("CREATE TABLE " + TABLE_NOTE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookKey TEXT,"
                    + " chapterIndex INTEGER, chapterName TEXT, chapterTitle TEXT, pageOffset INTEGER,"
                    + " pageNumber INTEGER, percent INTEGER, timestamp INTEGER, type INTEGER, url TEXT,"
                    + " sourceType INTEGER, startPosition INTEGER, endPosition INTEGER, sourceKey TEXT,"
                    + " deviceKey TEXT, note TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                    + " bookId TEXT, url TEXT, readType INTEGER, sourceUrl TEXT, location INTEGER, sectOffset INTEGER,"
                    + " endLocation INTEGER, endOffset INTEGER, actualOffset INTEGER, chapterIndex INTEGER,"
                    + " chapterId INTEGER, position INTEGER, summary TEXT, percent INTEGER, chapterPercent INTEGER,"
                    + " time INTEGER, markType INTEGER)");
            db.execSQL("CREATE INDEX bookmark_path ON " + TABLE_BOOKMARK + " (path)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** The path itself and every path below it as a folder ("old" and "old/..."). */
        private static final String UNDER = "%1$s = ? OR substr(%1$s, 1, ?) = ?";

        static void renamePaths(SQLiteDatabase db, String table, String column, String oldPath, String newPath) {
            db.execSQL("UPDATE " + table + " SET " + column + " = ? || substr(" + column + ", ?) WHERE "
                    + String.format(UNDER, column),
                    new Object[]{newPath, oldPath.length() + 1, oldPath, oldPath.length() + 1, oldPath + "/"});
        }

        static void deletePaths(SQLiteDatabase db, String table, String column, String path) {
            db.delete(table, String.format(UNDER, column),
                    new String[]{path, String.valueOf(path.length() + 1), path + "/"});
        }
    }
}
