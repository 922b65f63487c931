package com.nd.android.pandareader.bookread.ndb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;

/**
 * The library of magazine and comic books the readers have opened (SQLite): one record per book,
 * found by its id (the row id as text) or its key (the file path of a local book, the book key of
 * an online one), with the page or chapter read last and that place's label.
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
