package com.nd.android.pandareader.bookread.text.textpanel;

import com.nd.android.pandareaderlib.book.BookSource;

/**
 * Keeps the last decoded text, so that reopening the same file (another chapter, a restart of
 * the screen) does not read and decode it again. Used when books load automatically.
 */
public class TextPanelCache {
	private static BookSource last;
	private static boolean enabled;

	public static synchronized void init() {
		enabled = true;
		last = null;
	}

	static synchronized BookSource get(String path) {
		return enabled && last != null && last.getPath().equals(path) ? last : null;
	}

	static synchronized void put(BookSource source) {
		if (enabled) {
			last = source;
		}
	}
}
