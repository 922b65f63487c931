package com.nd.android.pandareader.bookread.ndb.cache;

import android.content.Context;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;

/**
 * What the magazine and comic readers keep of a book besides its file: its record in the
 * magazine library (last page, label).
 */
public final class MagazineCache {
	private MagazineCache() {
	}

	/** Forgets the book kept under key (the file path of a local book). */
	public static void remove(Context context, String key) {
		if (key != null) {
			MagazineStore.deleteByKey(context, key);
		}
	}
}
