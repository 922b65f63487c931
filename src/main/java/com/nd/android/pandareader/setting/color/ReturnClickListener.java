/*
 * Ends the download screen with finish() on a click; the listener holds nothing but the activity
 * it closes.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

/**
 * Closes the scheme download screen.
 */
final class ReturnClickListener implements View.OnClickListener {
	final ColorSchemeDownloadActivity activity;

	ReturnClickListener(ColorSchemeDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
