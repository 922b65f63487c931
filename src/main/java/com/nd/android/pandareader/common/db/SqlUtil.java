package com.nd.android.pandareader.common.db;

/**
 * Helpers for SQL written as text.
 */
public final class SqlUtil {
	private SqlUtil() {
	}

	/** The value ready to stand between single quotes: every quote is doubled. */
	public static String escape(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
