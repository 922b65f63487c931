/*
 * Item taps only write the row index into the static PowerDialogs.screenWaitIndex, so the last tap
 * before confirm wins and an untouched dialog keeps the earlier value.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

/**
 * Remembers the timeout picked; ScreenWaitConfirmListener applies it.
 */
final class ScreenWaitItemListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;

	ScreenWaitItemListener(PowerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PowerDialogs.screenWaitIndex = which;
	}
}
