/*
 * Collects the shake results marked as selected into a new list and hands it to downloadBooks.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

import java.util.ArrayList;

/**
 * Downloads the picked books of the last shake.
 */
final class AddRandomClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	AddRandomClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Null entries and unselected books are skipped, so an empty selection still calls
		// downloadBooks, with an empty list.
		ArrayList picked = new ArrayList();
		for (int i = 0; i < activity.randomBooks.size(); i++) {
			ShareInBook book = (ShareInBook) activity.randomBooks.get(i);
			if (book != null && book.isSelected()) {
				picked.add(book);
			}
		}
		ShakeShareActivity.downloadBooks(activity, picked);
	}
}
