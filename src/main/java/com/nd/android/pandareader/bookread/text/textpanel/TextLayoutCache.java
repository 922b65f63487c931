package com.nd.android.pandareader.bookread.text.textpanel;

import java.util.HashMap;

/**
 * Line breaks of laid-out texts, by file, width, text size and spacing, so reopening a text with
 * the same settings does not lay it out again.
 */
public class TextLayoutCache {
	private static final HashMap<String, int[]> layouts = new HashMap<String, int[]>();

	public static synchronized int[] get(String key) {
		return layouts.get(key);
	}

	public static synchronized void put(String key, int[] lineStarts) {
		layouts.put(key, lineStarts);
	}

	public static synchronized void clear() {
		layouts.clear();
	}
}
