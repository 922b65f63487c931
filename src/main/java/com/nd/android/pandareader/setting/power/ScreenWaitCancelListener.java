/*
 * Cancel button of the screen timeout dialog: the index left in PowerDialogs.screenWaitIndex is
 * neither applied nor reset.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

/**
 * Closes the dialog without storing anything.
 */
final class ScreenWaitCancelListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;

	ScreenWaitCancelListener(PowerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
