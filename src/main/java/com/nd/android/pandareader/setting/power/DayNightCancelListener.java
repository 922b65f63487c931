package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

/**
 * Closes the dialog and puts back the brightness of the current mode, undoing the preview.
 */
final class DayNightCancelListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;

	DayNightCancelListener(PowerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		dialogs.applyModeBrightness();
	}
}
