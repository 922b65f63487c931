/*
 * Each click builds a new screen timeout dialog through the activity's modeController and shows it
 * at once.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

/**
 * Opens the screen timeout dialog.
 */
final class WaitTimeClickListener implements View.OnClickListener {
	final SavePowerActivity activity;

	WaitTimeClickListener(SavePowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.modeController.createScreenWaitDialog().show();
	}
}
