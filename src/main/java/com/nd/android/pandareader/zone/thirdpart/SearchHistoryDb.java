/*
 * Keeps search history in a private SQLite table of content strings and save times. As with
 * LocalSearchDb, the constructor creates the table and closes the database, so callers must call
 * openDatabase before other calls. All methods are synchronized on the instance and log errors
 * instead of throwing. saveHistory keeps one row per content by updating the time of an existing
 * entry, which moves that entry to the front of the unfiltered, newest-first listing.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * 本地紧密查询历史数据操作库
 *
 */
public final class SearchHistoryDb {
	private final String tableName = "search_history_info";

	private final String idColumn = "id";

	private final String contentColumn = "content";

	private final String dateColumn = "date";

	private SQLiteDatabase db;

	public SearchHistoryDb() {
		openDatabase();

		StringBuffer str = new StringBuffer();
		str.append("create table if not exists ");
		str.append(tableName);
		str.append("(");
		str.append(idColumn);
		str.append(" integer primary key");
		str.append(",");
		str.append(contentColumn);
		str.append(" varchar");
		str.append(",");
		str.append(dateColumn);
		str.append(" long");
		str.append(");");

		Logger.debug(str);

		try {
			db.execSQL(str.toString());
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			close();
		}
	}
	private synchronized void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
	}



	/**
	 * 获得与关键字完全匹配的历史记录总数
	 * @param keyWords
	 * 		关键字
	 * @return
	 */
	private synchronized int countByContent(String keyWords) {
		int count = 0;
		Cursor cursor = null;
		String sql = null;

		try {
			// 查询
			boolean noKeywords = TextUtils.isEmpty(keyWords);
			// An empty keyWords drops the where clause and counts every row.
			sql = "select count(t.id) from search_history_info t $0";
			sql = sql.replace("$0", noKeywords ? "" : "where t.content=?");

			// rawQuery takes null selection args when the statement has no placeholders.
			cursor = db.rawQuery(sql, noKeywords ? null : new String[] { keyWords });

			if (cursor != null) {
				cursor.moveToFirst();

				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}

		return count;
	}


	/**
	 * 打开数据库
	 */
	public synchronized void openDatabase() {
		try {
			db = ApplicationInit.appContext.openOrCreateDatabase("search_history_info", Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Logger.error(e);
		}
	}



	/**
	 * 根据关键字查询看过的数据
	 *
	 * @param keywords
	 *            关键词
	 * @return 查询结果
	 */
	public synchronized String[] querySearchHistory(String keywords) {
		String[] results = null;
		Cursor cursor = null;

		try {
			// Without keywords all entries come newest first; otherwise any entry containing the
			// text is returned in alphabetical order.
			if (TextUtils.isEmpty(keywords)) {
				cursor = db.query(tableName, new String[] {
						contentColumn
				}, null, null, null, null, dateColumn + " desc");
			} else {
				cursor = db.query(tableName, new String[] {
					contentColumn
				}, contentColumn + " like ?", new String[] {
					"%"+keywords+"%"
				}, null, null, contentColumn + " asc");
			}

			if (cursor != null) {
				results = new String[cursor.getCount()];
				int index = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					results[index] = cursor.getString(0);

					cursor.moveToNext();
					index++;
				}
			}
		} catch (Exception e) {
			// Unlike LocalSearchDb, failures here return null rather than an empty array.
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}

		return results;
	}

	/**
	 * 保存搜索历史
	 * @param content
	 *      查询关键字
	 * @return  返回影响的数据行
	 */
	public synchronized int saveHistory(String content) {
		int result = 0;

		// Empty content is never stored and returns 0.
		if (!TextUtils.isEmpty(content)) {
			try {
				ContentValues cv = new ContentValues();
				cv.put(contentColumn, content);
				cv.put(dateColumn, System.currentTimeMillis());

				// New content inserts a row and reports 1; existing content gets its date
				// refreshed and reports the updated row count. If the database is closed,
				// countByContent yields 0 and the insert then fails into the catch, leaving 0.
				if (countByContent(content) == 0) {
					db.insert(tableName, null, cv);
					result = 1;
				} else {
					result = db.update(tableName, cv, contentColumn + "=?", new String[] {
							content
					});
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		return result;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void close() {
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
			// Nulling db makes later calls fail into their catch blocks until openDatabase runs
			// again.
			db = null;
		}
	}

	/**
	 * 清空所有历史记录
	 *
	 * @return
	 *      被删除的行数，出错时返回0
	 */
	public synchronized int clearAll() {
		int count = 0;
		try {
			// A null where clause deletes every row and returns how many were removed.
			count = db.delete(tableName, null, null);
		} catch (Exception e) {
			Logger.error(e);
		}

		return count;
	}

	/**
	 * 删除指定的行
	 *
	 * @param content
	 *      查询关键字
	 */
	public synchronized int deleteByContent(String content) {
		int count = 0;

		if (!TextUtils.isEmpty(content)) {
			try {
				// Only exact matches are removed; empty content deletes nothing and returns 0.
				count = db.delete(tableName, contentColumn + "=?", new String[] {
					content
				});
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		return count;
	}
}
