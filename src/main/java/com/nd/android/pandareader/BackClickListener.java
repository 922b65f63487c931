package com.nd.android.pandareader;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen, like the back key.
 */
final class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
