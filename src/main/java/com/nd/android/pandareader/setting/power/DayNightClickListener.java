/*
 * Builds a fresh day and night dialog from the activity's modeController on each click and shows
 * it at once.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

/**
 * Opens the day and night hours dialog.
 */
final class DayNightClickListener implements View.OnClickListener {
	final SavePowerActivity activity;

	DayNightClickListener(SavePowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.modeController.createDayNightDialog().show();
	}
}
