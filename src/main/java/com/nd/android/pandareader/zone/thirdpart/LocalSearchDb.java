/*
 * Wraps a private SQLite database holding local search entries. The constructor opens it, creates
 * the search_local_info table if needed and closes it again, leaving db null. openDatabase must
 * therefore be called before queryLocalSuggestions, and close afterwards. Every method is
 * synchronized on the instance, and errors are logged rather than thrown.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * 本地搜索数据库操作类
 *
 */
public final class LocalSearchDb {

	private final String tableName = "search_local_info";

	private final String idColumn = "id";

	private final String contentColumn = "content";

	private final String typeColumn = "type";

	private final String versionColumn = "version";

	private final String dateColumn = "date";

	private SQLiteDatabase db;
	public LocalSearchDb() {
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
		str.append(versionColumn);
		str.append(" integer");
		str.append(",");
		str.append(dateColumn);
		str.append(" long");
		str.append(");");

		Logger.debug(str);

		try {
			// A failure here is only logged; the finally block closes the database either way.
			db.execSQL(str.toString());
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			close();
		}
	}

	/**
	 * 关闭cursor
	 *
	 * @param cursor
	 */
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
	 * 打开数据库
	 */
	public synchronized void openDatabase() {
		try {
			db = ApplicationInit.appContext.openOrCreateDatabase("search_local_info", Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * 根据联想关键字从数据库中查找对应的数据
	 *
	 * @param keywords
	 *            关键词
	 * @param pageIndex
	 *            起始页
	 * @return 查询结果
	 */
	public synchronized String[] queryLocalSuggestions(String keywords, int pageIndex) {
		String[] results = new String[0];
		Cursor cursor = null;
		String sql;

		try {
			boolean noKeywords = TextUtils.isEmpty(keywords);
			// The escaped keywords are matched with backslash declared as the LIKE escape
			// character.
			keywords = AppUtils.escapeLike(keywords);
			sql = "select t.content from search_local_info t $0 limit ?, ?";
			// With no keywords the where clause is dropped and all rows are paged.
			sql = sql.replace("$0", noKeywords ? "" : "where t.content like ? escape '\\'");

			// Pages hold 10 rows: pageIndex 2 binds offset 20 and limit 10.
			cursor = db.rawQuery(
					sql,
					noKeywords ? new String[] {
							Integer.toString(pageIndex * 10), Integer.toString(10)
					} : new String[] {
							"%" + keywords + "%", Integer.toString(pageIndex * 10), Integer.toString(10)
					});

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
			// Errors, including a closed database with db null, leave an empty array, or a partly
			// filled one if reading failed midway.
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}

		return results;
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
			// Nulling db makes later queries fail into their catch blocks until openDatabase runs
			// again.
			db = null;
		}
	}
}
