package com.nd.android.pandareader.bookread.ndb.store;

import android.content.Context;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;

/**
 * Opens the download store before its first use, creating its table.
 */
public final class StoreInitializer {
	private StoreInitializer() {
	}

	public static void initialize(Context context) {
		MagazineStore.open(context);
	}
}
