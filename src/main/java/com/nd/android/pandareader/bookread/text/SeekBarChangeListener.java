package com.nd.android.pandareader.bookread.text;

import android.widget.SeekBar;

/**
 * The progress bar of the jump panel counts tenths of a percent: moving it shows the percent,
 * letting go jumps there.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final TextViewerActivity activity;

	SeekBarChangeListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			activity.isSeeking = true;
			activity.progressPercent = progress / 10.0f;
			activity.jumpHint.setText(activity.progressPercent + "%");
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		activity.isSeeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		TextViewerActivity.seekToPercent(activity, bar.getProgress() / 1000.0f);
		TextViewerActivity.clearSeeking(activity);
		TextViewerActivity.updateTurnButtons(activity);
	}
}
