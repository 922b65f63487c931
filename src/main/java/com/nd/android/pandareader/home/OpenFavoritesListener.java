/*
 * Menu item handler that opens FavoritesActivity from the home activity. It ignores the clicked
 * row, view and id, so it can sit at any position.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.FavoritesActivity;

final class OpenFavoritesListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	OpenFavoritesListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterview, final View view,
			final int position, final long id) {
		final Intent intent = new Intent(activity, FavoritesActivity.class);
		activity.startActivity(intent);
	}
}
