/*
 * Confirm button of the low-battery dialog, which reads the seek bar it was given.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * Stores the power-save (low battery) brightness and applies the current mode's brightness.
 */
final class LowBatteryConfirmListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;
	private final SeekBar seekBar;

	LowBatteryConfirmListener(PowerDialogs dialogs, SeekBar seekBar) {
		this.dialogs = dialogs;
		this.seekBar = seekBar;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialogs.savePower.setPowerSaveLight(seekBar.getProgress());
		// The value is persisted before the dialog closes; then applyModeBrightness sets the
		// screen to the brightness of whichever mode is current, which need not be power save.
		dialogs.savePower.save();
		dialog.dismiss();
		dialogs.applyModeBrightness();
	}
}
