/*
 * Each click asks the activity's modeController for a new low-battery brightness dialog and shows
 * it straight away.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

/**
 * Opens the low-battery brightness dialog.
 */
final class LowBatteryClickListener implements View.OnClickListener {
	final SavePowerActivity activity;

	LowBatteryClickListener(SavePowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.modeController.createLowBatteryDialog().show();
	}
}
