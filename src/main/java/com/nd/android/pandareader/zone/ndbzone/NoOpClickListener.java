/*
 * View click listener whose handler does nothing, so a view given it takes taps without acting.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

final class NoOpClickListener implements android.view.View.OnClickListener {
	public final void onClick(View view) {
	}

	NoOpClickListener(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
