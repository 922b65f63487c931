package com.nd.cache.manager;

import java.util.HashMap;

/**
 * A process-wide key/value cache for values that are costly to work out again, such as the md5 of
 * a file that is being shared. Entries stay until removed.
 */
public final class CacheManager {
	private static HashMap<String, Object> entries;

	private CacheManager() {
	}

	public static synchronized void init() {
		if (entries == null) {
			entries = new HashMap<String, Object>();
		}
	}

	public static synchronized Object get(String key) {
		init();
		return entries.get(key);
	}

	public static synchronized void put(String key, Object entry) {
		init();
		entries.put(key, entry);
	}

	/** Removes the key only while it still holds this entry. */
	public static synchronized void remove(String key, Object entry) {
		init();
		Object current = entries.get(key);
		if (current != null && current.equals(entry)) {
			entries.remove(key);
		}
	}
}
