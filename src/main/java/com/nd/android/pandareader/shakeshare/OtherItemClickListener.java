/*
 * Downloads the tapped row of the "other" list by passing it to ShakeShareActivity.downloadBooks
 * in a one-element list.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A tap on a book of the "other" page downloads it.
 */
final class OtherItemClickListener implements AdapterView.OnItemClickListener {
	final ShakeShareActivity activity;

	OtherItemClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows whose item is not a ShareInBook, and null items, are ignored.
		if (item instanceof ShareInBook) {
			// downloadBooks takes a list, so the single book goes into a new one.
			ArrayList books = new ArrayList();
			books.add(item);
			ShakeShareActivity.downloadBooks(activity, books);
		}
	}
}
