/*
 * Menu item handler that opens AboutActivity from the home activity, whichever row, view or id was
 * clicked.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.AboutActivity;

final class AboutClickListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	AboutClickListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterview, final View view,
			final int position, final long id) {
		// The intent has no extras and no result is requested, so the about screen gets only its
		// class to go on.
		final Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}
}
