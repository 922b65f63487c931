package com.nd.android.pandareader.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.db.ChapterSplitStateDb;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.favorite.PathListener;

/**
 * The shelf's records of downloaded online chapters (file, source address, category, book folder,
 * chapter index) with whether the reading position of each was synchronised, plus the smart-split
 * state of local books. Records follow renamed and deleted files.
 */
public class BookShelfSync implements PathListener {

    /** {@link #getBookType}: a chapter of an online book the shelf holds records for. */
    public static final int TYPE_ONLINE_CHAPTER = 2;

    private static final String TABLE = "shelfrecord";

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "shelf_sync.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, url TEXT,"
                    + " category TEXT, dir TEXT, chapter INTEGER, synced INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX shelfrecord_path ON " + TABLE + " (path)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private Helper helper;

    private SQLiteDatabase db;

    private Context context;

    private final ChapterSplitStateDb splitState = new ChapterSplitStateDb();

    public synchronized void open(Context context) {
        this.context = context.getApplicationContext();
        if (helper == null) {
            helper = new Helper(this.context);
        }
        db = helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        db = null;
    }

    private static String[] args(String path, String url) {
        return new String[] { path == null ? "" : path, url == null ? "" : url };
    }

    /** Saves the record of a downloaded chapter. */
    public void saveRecord(String path, String url, String category, String dir, int chapter) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("url", url);
        values.put("category", category);
        values.put("dir", dir);
        values.put("chapter", chapter);
        db.insert(TABLE, null, values);
    }

    /** Deletes the records of the file or of the source address. */
    public int deleteRecord(String path, String url) {
        return db.delete(TABLE, "path = ? OR url = ?", args(path, url));
    }

    /** {@link #TYPE_ONLINE_CHAPTER} when the shelf holds a record of the file or address, else 0. */
    public int getBookType(String path, String url) {
        Cursor c = db.query(TABLE, new String[] { "_id" }, "path = ? OR url = ?", args(path, url), null, null, null);
        try {
            return c.getCount() > 0 ? TYPE_ONLINE_CHAPTER : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The records of the book the file or address belongs to, in chapter order: columns _id,
     * dir, chapter, path.
     */
    public Cursor queryChapters(String path, String url) {
        return db.rawQuery("SELECT _id, dir, chapter, path FROM " + TABLE + " WHERE dir IN (SELECT dir FROM " + TABLE
                + " WHERE path = ? OR url = ?) ORDER BY chapter", args(path, url));
    }

    /** The smart-split state of a local book file (see {@link ChapterSplitStateDb#queryState}). */
    public int queryStatus(String path, String chapterName) {
        splitState.open(context);
        try {
            return splitState.queryState(path, chapterName);
        } finally {
            splitState.close();
        }
    }

    /**
     * Marks the records of an online book (by address or by book key) synchronised. Returns 1
     * when every record of it is synchronised now, 0 when there is nothing to synchronise.
     */
    public int sync(String url, String key) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        int n = db.update(TABLE, values, "url = ? OR dir = ?", args(url, key));
        return n > 0 ? 1 : 0;
    }

    @Override
    public synchronized void onRenamed(String oldPath, String newPath) {
        boolean wasOpen = db != null;
        if (!wasOpen) {
            open(ApplicationInit.appContext);
        }
        try {
            db.execSQL("UPDATE " + TABLE + " SET path = ? || substr(path, ?) WHERE path = ? OR path LIKE ? ESCAPE '\\'",
                    new Object[] { newPath, oldPath.length() + 1, oldPath, escapeLike(oldPath) + "/%" });
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }

    @Override
    public synchronized void onDeleted(String path) {
        boolean wasOpen = db != null;
        if (!wasOpen) {
            open(ApplicationInit.appContext);
        }
        try {
            db.delete(TABLE, "path = ? OR (path LIKE ? ESCAPE '\\' AND substr(path, 1, length(?)) = ?)",
                    new String[] { path, escapeLike(path) + "/%", path + "/", path + "/" });
        } finally {
            if (!wasOpen) {
                close();
            }
        }
    }

    private static String escapeLike(String text) {
        return AppUtils.escapeLike(text);
    }
}
