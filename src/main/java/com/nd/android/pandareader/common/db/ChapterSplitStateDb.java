/*
 * Keeps the results of splitting a text book into chapters in an SQLite file, with one state row
 * for each (file path, chapter name) pair and one row for each chapter found. open must run before
 * any read or write, because database is null until then and again after close.
 */
package com.nd.android.pandareader.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareaderlib.chapter.split.SplitChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart chapter split of text books: per file and chapter name, its state (1 done, 2 not
 * finished) and chapter count, and the chapters found (title, location, section offset).
 */
public class ChapterSplitStateDb {
	private static final String NAME = "chaptersplit.db";

	public SQLiteDatabase database;
	private Helper helper;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table chaptersplitstate (_id integer primary key autoincrement, AbsoluteFileName text,"
					+ " ChapterName text, State integer, Count integer)");
			db.execSQL("create table splitchapter (_id integer primary key autoincrement, AbsoluteFileName text,"
					+ " ChapterName text, Idx integer, Title text, Location integer, SectOffset integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The helper is created once and reused, and each open asks it for the writable database
	 * again.
	 */
	public synchronized void open(Context context) {
		if (helper == null) {
			helper = new Helper(context.getApplicationContext());
		}
		database = helper.getWritableDatabase();
	}

	public synchronized void close() {
		if (helper != null) {
			helper.close();
		}
		database = null;
	}

	/**
	 * Selection arguments for the two-column key. The null-to-empty mapping must match what
	 * updateState and saveChapters insert, or lookups would miss their rows.
	 */
	private static String[] key(String path, String chapterName) {
		return new String[] {path, chapterName == null ? "" : chapterName};
	}

	/** Sets the state and count of a file's split, adding the row when there is none. */
	public void updateState(String path, String chapterName, int state, int count) {
		ContentValues values = new ContentValues();
		values.put("State", state);
		values.put("Count", count);
		int n = database.update("chaptersplitstate", values, "AbsoluteFileName = ? and ChapterName = ?", key(path, chapterName));
		// No row was updated, so this pair was never recorded, and the insert adds the key columns
		// to the same values. Calling with (p, null, 2, 10) and then (p, null, 1, 12) leaves one
		// row with State 1 and Count 12.
		if (n == 0) {
			values.put("AbsoluteFileName", path);
			values.put("ChapterName", chapterName == null ? "" : chapterName);
			database.insert("chaptersplitstate", null, values);
		}
	}

	/** The state of a file's split: 1 done, 2 not finished, 0 never started. */
	public int queryState(String path, String chapterName) {
		Cursor c = database.query("chaptersplitstate", new String[] {"State"}, "AbsoluteFileName = ? and ChapterName = ?",
				key(path, chapterName), null, null, null);
		try {
			// Only the first matching row is read, and a pair that was never written gives 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Replaces the chapters stored for a file. */
	public void saveChapters(String path, String chapterName, List<SplitChapter> chapters) {
		// The delete and the inserts share one transaction. If an insert throws, endTransaction
		// runs without setTransactionSuccessful, the work is rolled back and the old chapters
		// stay.
		database.beginTransaction();
		try {
			database.delete("splitchapter", "AbsoluteFileName = ? and ChapterName = ?", key(path, chapterName));
			for (int i = 0; i < chapters.size(); i++) {
				SplitChapter chapter = chapters.get(i);
				ContentValues values = new ContentValues();
				values.put("AbsoluteFileName", path);
				values.put("ChapterName", chapterName == null ? "" : chapterName);
				// Idx stores the list position so queryChapters returns the chapters in the order
				// they were saved.
				values.put("Idx", i);
				values.put("Title", chapter.title);
				values.put("Location", chapter.location);
				values.put("SectOffset", chapter.sectOffset);
				database.insert("splitchapter", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public List<SplitChapter> queryChapters(String path, String chapterName) {
		ArrayList<SplitChapter> list = new ArrayList<SplitChapter>();
		Cursor c = database.query("splitchapter", new String[] {"Title", "Location", "SectOffset"},
				"AbsoluteFileName = ? and ChapterName = ?", key(path, chapterName), null, null, "Idx");
		try {
			// The list is empty when nothing is stored for the pair.
			while (c.moveToNext()) {
				list.add(new SplitChapter(c.getString(0), c.getLong(1), c.getInt(2)));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
