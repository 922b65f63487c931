package com.nd.android.pandareader.zone.ndbzone;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The jump dialog's seek bar: the label under it shows the page the bar points at.
 */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
	final MagazineOnlineActivity activity;
	private final TextView label;

	SeekBarChangeHandler(MagazineOnlineActivity activity, TextView label) {
		this.activity = activity;
		this.label = label;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		label.setText(activity.getPageLabel(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
