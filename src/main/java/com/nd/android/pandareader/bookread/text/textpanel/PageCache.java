package com.nd.android.pandareader.bookread.text.textpanel;

import java.util.HashMap;

/**
 * The last reading position of each open text, by reader key, so a rebuilt page view resumes
 * where the old one stood. Cleared when the page layout changes.
 */
public class PageCache {
	private static final HashMap<String, long[]> positions = new HashMap<String, long[]>();

	public static synchronized void put(String key, long location, int offset) {
		if (key != null) {
			positions.put(key, new long[] {location, offset});
		}
	}

	/** {location, offset}, or null when nothing is kept for the key. */
	public static synchronized long[] get(String key) {
		return key == null ? null : positions.get(key);
	}

	public static synchronized void clear() {
		positions.clear();
	}
}
