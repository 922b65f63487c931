package com.nd.android.pandareader.bookread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reading progress of online books, keyed by title, with the number of chapters that came out
 * since the book was last read (new_count). Columns in query order: 0 _id, 1 title, 2 book_id,
 * 3 chapter_name, 4 chapter_index, 5 percent, 6 read_time, 7 url, 8 new_count.
 */
public final class ReadProgressDb {
	private static final String TABLE = "readprogress";

	private final Helper helper;
	private SQLiteDatabase db;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "read_progress.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,"
					+ " book_id TEXT, chapter_name TEXT, chapter_index INTEGER, percent INTEGER, read_time INTEGER,"
					+ " url TEXT, new_count INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ReadProgressDb(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	public synchronized void open() {
		db = helper.getWritableDatabase();
	}

	public synchronized void close() {
		helper.close();
		db = null;
	}

	/** The books that have new chapters, most chapters first. */
	public Cursor query() {
		return db.query(TABLE, new String[] { "_id", "title", "book_id", "chapter_name", "chapter_index", "percent",
				"read_time", "url", "new_count" }, "new_count > 0", null, null, null, "new_count DESC");
	}

	/**
	 * A chapter of the online book titled title was opened: its place is kept, and new_count
	 * becomes the chapters of the catalogue (chapterCount in all) after it.
	 */
	public void save(String title, String bookId, String chapterName, int chapterIndex, String url, int chapterCount) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("book_id", bookId);
		values.put("chapter_name", chapterName);
		values.put("chapter_index", chapterIndex);
		values.put("read_time", System.currentTimeMillis());
		values.put("url", url);
		values.put("new_count", Math.max(0, chapterCount - chapterIndex - 1));
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
