package com.nd.android.pandareader.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the brightness as "value/max" and previews it on the screen while the bar moves; nothing
 * is stored until the dialog is confirmed.
 */
final class DaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PowerDialogs dialogs;
	private final TextView label;

	DaySeekBarListener(PowerDialogs dialogs, TextView label) {
		this.dialogs = dialogs;
		this.label = label;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		label.setText(progress + "/" + seekBar.getMax());
		SavePower.setActivityLight(dialogs.activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
