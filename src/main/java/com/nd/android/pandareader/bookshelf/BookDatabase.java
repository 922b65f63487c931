package com.nd.android.pandareader.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shelf's records (SQLite): one row per shelf path with its title, state (NEW or NONE), the
 * time it was added and a label (the package a book was added with). Single reads and writes use
 * one shared connection; getWritableDatabase opens a separate connection for a batch, which the
 * caller runs in a transaction and hands back to closeDatabase.
 */
final class BookDatabase {
	private static final String NAME = "bookshelf.db";
	private static final String TABLE = "bookrecord";
	private static final String[] COLUMNS = { "path", "title", "state", "timestamp", "label" };

	private static Helper helper;
	private static Context helperContext;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, title TEXT, state TEXT,"
					+ " timestamp INTEGER, label TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The shared connection of the application ApplicationInit.appContext belongs to. */
	private static synchronized SQLiteDatabase shared() {
		Context context = ApplicationInit.appContext.getApplicationContext();
		if (helper == null || helperContext != context) {
			helper = new Helper(context);
			helperContext = context;
		}
		return helper.getWritableDatabase();
	}

	/** A connection of its own for a batch; give it back through closeDatabase. */
	final SQLiteDatabase getWritableDatabase() {
		String path = shared().getPath();
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	final void closeDatabase(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	private static ContentValues toValues(BookRecord record) {
		ContentValues values = new ContentValues();
		values.put("path", record.path);
		values.put("title", record.title);
		values.put("state", record.state == null ? ItemState.NONE.name() : record.state.name());
		values.put("timestamp", record.timestamp);
		values.put("label", record.label);
		return values;
	}

	private static BookRecord toRecord(Cursor cursor) {
		BookRecord record = new BookRecord(cursor.getString(0));
		record.title = cursor.getString(1);
		String state = cursor.getString(2);
		record.state = ItemState.NEW.name().equals(state) ? ItemState.NEW : ItemState.NONE;
		record.timestamp = cursor.getLong(3);
		record.label = cursor.getString(4);
		return record;
	}

	private static ArrayList query(SQLiteDatabase db, String where, String[] args) {
		ArrayList records = new ArrayList();
		Cursor cursor = db.query(TABLE, COLUMNS, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				records.add(toRecord(cursor));
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/** The record of path, null when there is none. */
	final BookRecord findRecord(String path) {
		return queryRecord(path, shared());
	}

	final BookRecord queryRecord(String path, SQLiteDatabase db) {
		if (path == null) {
			return null;
		}
		ArrayList records = query(db, "path = ?", new String[] { path });
		return records.isEmpty() ? null : (BookRecord) records.get(0);
	}

	final ArrayList getAllRecords() {
		return query(shared(), null, null);
	}

	/** Stores the record, replacing the one its path had. */
	final void insert(BookRecord record) {
		shared().insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
	}

	final void insertOrUpdate(SQLiteDatabase db, BookRecord record) {
		db.insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Adds the record unless its path has one already. */
	final void batchInsert(SQLiteDatabase db, BookRecord record) {
		db.insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_IGNORE);
	}

	final void updateState(String path, ItemState state) {
		ContentValues values = new ContentValues();
		values.put("state", state.name());
		shared().update(TABLE, values, "path = ?", new String[] { path });
	}

	final void updateTimestamp(String path, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		shared().update(TABLE, values, "path = ?", new String[] { path });
	}

	/** Stores value in place of the record of oldPath (value may carry a new path). */
	final void updateRecord(SQLiteDatabase db, String oldPath, BookRecord value) {
		db.delete(TABLE, "path = ?", new String[] { oldPath });
		db.insertWithOnConflict(TABLE, null, toValues(value), SQLiteDatabase.CONFLICT_REPLACE);
	}

	final void removeRecord(SQLiteDatabase db, String path) {
		db.delete(TABLE, "path = ?", new String[] { path });
	}

	final void deleteRecord(String path) {
		shared().delete(TABLE, "path = ?", new String[] { path });
	}

	/** The records of prefix itself and of everything below it, by path. */
	final HashMap getRecordsByPrefix(String prefix) {
		HashMap records = new HashMap();
		String like = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%";
		ArrayList list = query(shared(), "path = ? OR path LIKE ? ESCAPE '\\'", new String[] { prefix, like });
		for (int i = 0; i < list.size(); i++) {
			BookRecord record = (BookRecord) list.get(i);
			records.put(record.path, record);
		}
		return records;
	}

	/**
	 * Records the files the display filter shows directly in the folder under the package's label,
	 * with the package name as their title. Files already recorded keep their time.
	 */
	final void addPackageBooks(String folderPath, String packageName, ItemState state) {
		File[] files = new File(folderPath).listFiles(BookShelfManager.getDisplayFilter());
		if (files == null) {
			return;
		}
		SQLiteDatabase db = shared();
		db.beginTransaction();
		try {
			long now = System.currentTimeMillis();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isFile()) {
					continue;
				}
				BookRecord record = queryRecord(files[i].getAbsolutePath(), db);
				if (record == null) {
					record = new BookRecord(files[i].getAbsolutePath());
					record.timestamp = now;
				}
				record.title = packageName;
				record.state = state;
				record.label = packageName;
				insertOrUpdate(db, record);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			db.endTransaction();
		}
	}

	/** The records added with the package. */
	final ArrayList getRecordsByPackage(String packageName) {
		return query(shared(), "label = ?", new String[] { packageName });
	}
}
