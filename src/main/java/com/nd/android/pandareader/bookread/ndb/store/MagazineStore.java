package com.nd.android.pandareader.bookread.ndb.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.android.pandareader.download.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * The download store: one row per download the service was given, keyed by the download key,
 * with where it is saved, which book it is and how far it got (DownloadData states: 0
 * downloading, 1 paused, 2 finished, 3 waiting, 5 failed).
 */
public final class MagazineStore {
	static final String DATABASE = "downloads.db";
	static final String TABLE = "download";

	private static Helper helper;
	private static Context helperContext;

	private MagazineStore() {
	}

	static synchronized SQLiteDatabase open(Context context) {
		// One helper per application: a new application (a test, a restart) opens its own store.
		if (helper == null || helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			helper = new Helper(helperContext);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Every stored download, oldest first.
	 */
	public static synchronized List getDownloads(Context context) {
		List list = new ArrayList();
		Cursor cursor = open(context).query(TABLE, null, null, null, null, null, "id asc");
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
		Cursor cursor = helper.getWritableDatabase().query(TABLE, new String[] { "id" }, "state = 0 OR state = 3", null,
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
		if (db.update(TABLE, values, "dkey = ?", new String[] { key }) == 0) {
			long id = db.insert(TABLE, null, values);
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
		Cursor cursor = open(context).query(TABLE, new String[] { "path" }, "bookId = ? AND type = ?",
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
			cursor = db.query(TABLE, new String[] { "state" }, "bookId = ? AND type = ?",
					new String[] { bookId, String.valueOf(type) }, null, null, "id desc", "1");
		} else {
			cursor = db.query(TABLE, new String[] { "state" }, "path = ?", new String[] { String.valueOf(path) },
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
			super(context, DATABASE, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, dkey TEXT UNIQUE, name TEXT, "
					+ "url TEXT, path TEXT, bookId TEXT, type INTEGER, state INTEGER, progress INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
