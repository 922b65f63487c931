package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

/**
 * Keeps the checked state in the array the confirm listener shares.
 */
final class WirelessItemListener implements DialogInterface.OnMultiChoiceClickListener {
	final PowerDialogs dialogs;
	private final boolean[] state;

	WirelessItemListener(PowerDialogs dialogs, boolean[] state) {
		this.dialogs = dialogs;
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		state[which] = isChecked;
	}
}
