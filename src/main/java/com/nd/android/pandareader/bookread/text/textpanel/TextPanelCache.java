package com.nd.android.pandareader.bookread.text.textpanel;

import com.nd.android.pandareaderlib.book.BookSource;

/**
 * Keeps the last decoded text, so that reopening the same chapter of a file (a restart of the
 * screen) does not read and decode it again. Used when books load automatically.
 */
public class TextPanelCache {
	private static BookSource last;
	private static int lastChapter;
	private static boolean enabled;

	public static synchronized void init() {
		enabled = true;
		last = null;
	}

	/** The text of one chapter of the file (0 for a file read whole). */
	static synchronized BookSource get(String path, int chapter) {
		return enabled && last != null && last.getPath().equals(path) && lastChapter == chapter ? last : null;
	}

	static synchronized void put(BookSource source, int chapter) {
		if (enabled) {
			last = source;
			lastChapter = chapter;
		}
	}
}
