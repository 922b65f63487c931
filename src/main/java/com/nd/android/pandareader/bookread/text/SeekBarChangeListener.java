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
		}
		// The back and forward buttons move the bar too: the percent follows either way.
		activity.progressPercent = progress / 10.0f;
		activity.jumpHint.setText(activity.progressPercent + "%");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		activity.isSeeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		// As the jump dialog does: the place left goes to the page history, the new one follows.
		PageHistory history = activity.textDraw == null ? null : activity.textDraw.getPageHistory();
		if (history != null && (history.isEmpty() || history.canGoForward())) {
			ReadPosition here = new ReadPosition();
			TextViewerActivity.fillPosition(activity, here);
			history.addPage(here);
		}
		TextViewerActivity.seekToPercent(activity, bar.getProgress() / 1000.0f);
		if (history != null) {
			activity.seekHandler.sendEmptyMessage(3326);
		}
		TextViewerActivity.clearSeeking(activity);
		TextViewerActivity.updateTurnButtons(activity);
	}
}
