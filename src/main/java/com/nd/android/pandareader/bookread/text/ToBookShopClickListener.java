package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.BookShopActivity;

/**
 * "To the shop" on the end-of-book screen opens the book shop and closes the reader.
 */
final class ToBookShopClickListener implements View.OnClickListener {
	final TextViewerActivity activity;

	ToBookShopClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, BookShopActivity.class));
		activity.requestExit();
	}
}
