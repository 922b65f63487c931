/*
 * Each click builds a new wireless dialog through the activity's modeController and shows it at
 * once; the listener keeps no state.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

/**
 * Opens the wireless dialog.
 */
final class WirelessConnectClickListener implements View.OnClickListener {
	final SavePowerActivity activity;

	WirelessConnectClickListener(SavePowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.modeController.createWirelessDialog().show();
	}
}
