/*
 * Opens NDZContents for the book at path, passing it as the "filepath" extra that NDZContents
 * reads.
 */
package com.nd.android.pandareader.bookread.ndz;

import android.app.Activity;
import android.content.Intent;

/**
 * Opening the parts of an NDZ book.
 */
public final class NdzHelper {
	private NdzHelper() {
	}

	public static void openContents(Activity activity, String path) {
		Intent intent = new Intent(activity, NDZContents.class);
		intent.putExtra("filepath", path);
		activity.startActivity(intent);
	}
}
