/*
 * Closes the power-saving screen with finish() when its back button is clicked; nothing is stored
 * here.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

/**
 * Back button of the power-saving screen.
 */
final class BackClickListener implements View.OnClickListener {
	final SavePowerActivity activity;

	BackClickListener(SavePowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
