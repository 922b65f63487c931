package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * The reader's book database. It holds the AppraisedInfo table (filePath, bookId, bookName,
 * resType): the shop's book each appraised local file was matched to. database is open between
 * open() and close(); it stays null when the database cannot be opened.
 */
public final class BookDatabase {
	private static final String NAME = "book.db";
	private static final int VERSION = 1;

	private final Helper helper;
	public SQLiteDatabase database;

	public BookDatabase(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	public void open() {
		try {
			database = helper.getWritableDatabase();
		} catch (RuntimeException e) {
			Logger.error(e);
			database = null;
		}
	}

	public void close() {
		if (database != null) {
			helper.close();
			database = null;
		}
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE AppraisedInfo (filePath TEXT PRIMARY KEY, bookId TEXT, bookName TEXT,"
					+ " resType INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
