package com.nd.android.pandareader.bookread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Chapters of online books that are on the device, one row per book key and chapter index, so that
 * the reader opens a chapter read before from its file. Columns in query order: 0 path, 1 _id,
 * 2 book_key, 3 chapter_index, 4 chapter_name, 5 book_name, 6 site_id, 7 chapters_url (the
 * catalogue), 8 save_time, 9 file_size, 10 author, 11 site_flag, 12 chapter_count, 13 opened_from
 * (the screen that opened the chapter), 14 source (the address the reader has the chapter from).
 */
public final class ChapterRecordDb {
	private static final String TABLE = "chapterrecord";

	private static final String[] COLUMNS = { "path", "_id", "book_key", "chapter_index", "chapter_name", "book_name",
			"site_id", "chapters_url", "save_time", "file_size", "author", "site_flag", "chapter_count", "opened_from",
			"source" };

	private final Helper helper;
	private SQLiteDatabase db;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "chapter_record.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (path TEXT, _id INTEGER PRIMARY KEY AUTOINCREMENT, book_key TEXT,"
					+ " chapter_index INTEGER, chapter_name TEXT, book_name TEXT, site_id TEXT, chapters_url TEXT,"
					+ " save_time INTEGER, file_size INTEGER, author TEXT, site_flag INTEGER, chapter_count INTEGER,"
					+ " opened_from TEXT, source TEXT, UNIQUE (book_key, chapter_index))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ChapterRecordDb(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	public synchronized void open() {
		db = helper.getWritableDatabase();
	}

	public synchronized void close() {
		helper.close();
		db = null;
	}

	/** The row of chapter chapterIndex of the book bookKey; null without a book key. */
	public Cursor query(String bookKey, int chapterIndex) {
		if (bookKey == null) {
			return null;
		}
		return db.query(TABLE, COLUMNS, "book_key = ? AND chapter_index = ?",
				new String[] { bookKey, String.valueOf(chapterIndex) }, null, null, null);
	}

	/** The chapter chapterIndex of the book bookKey is the file path: its row replaces the one before. */
	public void save(String path, String bookKey, int chapterIndex, String chapterName, String bookName, String siteId,
			String chaptersUrl, String author, int siteFlag, int chapterCount, String openedFrom, String source) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("book_key", bookKey);
		values.put("chapter_index", chapterIndex);
		values.put("chapter_name", chapterName);
		values.put("book_name", bookName);
		values.put("site_id", siteId);
		values.put("chapters_url", chaptersUrl);
		values.put("save_time", System.currentTimeMillis());
		values.put("file_size", new File(path).length());
		values.put("author", author);
		values.put("site_flag", siteFlag);
		values.put("chapter_count", chapterCount);
		values.put("opened_from", openedFrom);
		values.put("source", source);
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
