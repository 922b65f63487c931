package com.nd.android.pandareader.bookread.ndb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library of magazine and comic books the readers have opened (SQLite): one record per book,
 * found by its id (the row id as text) or its key (the file path of a local book, the book key of
 * an online one), with the page or chapter read last and that place's label. It also keeps the
 * downloads (their own database, below).
 */
public final class MagazineStore {
    static final String TABLE = "magazine";

    private MagazineStore() {
    }

    public static MagazineRecord findById(Context context, String bookId) {
        if (bookId == null) {
            return null;
        }
        return findOne(context, "_id = ?", bookId);
    }

    public static MagazineRecord findByKey(Context context, String key) {
        if (key == null) {
            return null;
        }
        return findOne(context, "key = ?", key);
    }

    /** Adds the record and returns its new id, null when it cannot be stored. */
    public static String insert(Context context, MagazineRecord record) {
        ContentValues values = new ContentValues();
        values.put("key", record.getKey());
        values.put("name", record.getName());
        values.put("date", record.getDate());
        values.put("chapterIndex", record.getChapterIndex());
        values.put("locationInfo", record.getLocationInfo());
        values.put("status", record.getStatus());
        values.put("author", record.getAuthor());
        values.put("imageUrl", record.getImageUrl());
        values.put("url", record.getUrl());
        values.put("sourceUrl", record.getSourceUrl());
        long id = Database.get(context).getWritableDatabase().insert(TABLE, null, values);
        if (id == -1) {
            return null;
        }
        record.setBookId(String.valueOf(id));
        return record.getBookId();
    }

    /** Forgets the record with the key. */
    public static void deleteByKey(Context context, String key) {
        Database.get(context).getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
    }

    /** Records the page (or chapter) read last and its label. */
    public static void updateProgress(Context context, String bookId, int index, String label) {
        ContentValues values = new ContentValues();
        values.put("chapterIndex", index);
        values.put("label", label);
        Database.get(context).getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{bookId});
    }

    /** Records where in the book reading stopped, as the reader describes it. */
    public static void saveReadPosition(Context context, String bookId, String locationInfo) {
        ContentValues values = new ContentValues();
        values.put("locationInfo", locationInfo);
        Database.get(context).getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{bookId});
    }

    private static MagazineRecord findOne(Context context, String where, String value) {
        Cursor cursor = Database.get(context).getReadableDatabase().query(TABLE, null, where,
                new String[]{value}, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MagazineRecord record = new MagazineRecord();
            record.setBookId(String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
            record.setKey(cursor.getString(cursor.getColumnIndex("key")));
            record.setName(cursor.getString(cursor.getColumnIndex("name")));
            record.setDate(cursor.getString(cursor.getColumnIndex("date")));
            record.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapterIndex")));
            record.setLocationInfo(cursor.getString(cursor.getColumnIndex("locationInfo")));
            record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            record.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            record.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
            record.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            record.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
            return record;
        } finally {
            cursor.close();
        }
    }

    // ---- downloads: one row per download the service was given, keyed by the download key, with
    // where it is saved, which book it is and how far it got (DownloadData states: 0 downloading,
    // 1 paused, 2 finished, 3 waiting, 5 failed)

    static final String DOWNLOAD_DATABASE = "downloads.db";
    static final String DOWNLOAD_TABLE = "download";

    private static Helper helper;
    private static Context helperContext;

    /** Opens the download store, creating its table on first use. */
    public static synchronized SQLiteDatabase open(Context context) {
        // One helper per application: a new application (a test, a restart) opens its own store.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The stored downloads the shelf lists beside its files, oldest first: books (an update,
     * plug-in or font download is no book).
     */
    public static synchronized List getDownloads(Context context) {
        List books = new ArrayList();
        for (Object o : getAllDownloads(context)) {
            DownloadData data = (DownloadData) o;
            if (data.getType() != DownloadData.TYPE_TYPEFACE && data.getType() != DownloadData.TYPE_PLUGIN
                    && BookShelfManager.fileFilter.accept(new File(data.getPath()))) {
                books.add(data);
            }
        }
        return books;
    }

    /**
     * Every stored download, oldest first.
     */
    public static synchronized List getAllDownloads(Context context) {
        List list = new ArrayList();
        Cursor cursor = open(context).query(DOWNLOAD_TABLE, null, null, null, null, null, "id asc");
        try {
            while (cursor.moveToNext()) {
                DownloadData data = new DownloadData();
                data.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                data.setKey(cursor.getString(cursor.getColumnIndexOrThrow("dkey")));
                data.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                data.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                data.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                data.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("bookId")));
                data.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                data.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                data.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Whether a stored download is running or waiting (states 0 and 3); false while the store has
     * not been opened in this process.
     */
    public static synchronized boolean hasDownloading() {
        if (helper == null) {
            return false;
        }
        Cursor cursor = helper.getWritableDatabase().query(DOWNLOAD_TABLE, new String[] { "id" }, "state = 0 OR state = 3", null,
                null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the download under its key, replacing the row the key had.
     */
    public static synchronized void update(Context context, DownloadData data) {
        String key = TextUtils.isEmpty(data.getKey()) ? data.getUrl() : data.getKey();
        ContentValues values = new ContentValues();
        values.put("dkey", key);
        values.put("name", data.getName());
        values.put("url", data.getUrl());
        values.put("path", data.getPath());
        values.put("bookId", data.getBookId());
        values.put("type", data.getType());
        values.put("state", data.getState());
        values.put("progress", data.getProgress());
        SQLiteDatabase db = open(context);
        if (db.update(DOWNLOAD_TABLE, values, "dkey = ?", new String[] { key }) == 0) {
            long id = db.insert(DOWNLOAD_TABLE, null, values);
            if (data.getId() == 0 && id > 0) {
                data.setId((int) id);
            }
        }
    }

    /**
     * Where the book's download of this type is saved, null when there is none.
     */
    public static synchronized String getSavePath(Context context, int type, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Cursor cursor = open(context).query(DOWNLOAD_TABLE, new String[] { "path" }, "bookId = ? AND type = ?",
                new String[] { bookId, String.valueOf(type) }, null, null, "id desc", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The state of the download of this book and type, or else of the one saved at path; -1 when
     * neither is stored.
     */
    public static synchronized int checkStatus(Context context, int type, String bookId, String path) {
        SQLiteDatabase db = open(context);
        Cursor cursor;
        if (!TextUtils.isEmpty(bookId)) {
            cursor = db.query(DOWNLOAD_TABLE, new String[] { "state" }, "bookId = ? AND type = ?",
                    new String[] { bookId, String.valueOf(type) }, null, null, "id desc", "1");
        } else {
            cursor = db.query(DOWNLOAD_TABLE, new String[] { "state" }, "path = ?", new String[] { String.valueOf(path) },
                    null, null, "id desc", "1");
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DOWNLOAD_DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DOWNLOAD_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, dkey TEXT UNIQUE, name TEXT, "
                    + "url TEXT, path TEXT, bookId TEXT, type INTEGER, state INTEGER, progress INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static final class Database extends SQLiteOpenHelper {
        private static Database instance;
        private final Context context;

        private Database(Context context) {
            super(context, "magazine.db", null, 1);
            this.context = context;
        }

        /** The database of the application the context belongs to. */
        static synchronized Database get(Context context) {
            Context application = context.getApplicationContext();
            if (instance == null || instance.context != application) {
                instance = new Database(application);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, name TEXT,"
                    + " date TEXT, chapterIndex INTEGER, label TEXT, locationInfo TEXT, status INTEGER,"
                    + " author TEXT, imageUrl TEXT, url TEXT, sourceUrl TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
