package com.nd.android.pandareader.zone.ndbzone;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * The jump dialog's OK: goes to the page the seek bar points at.
 */
final class JumpConfirmListener implements DialogInterface.OnClickListener {
	final MagazineOnlineActivity activity;
	private final SeekBar seekBar;

	JumpConfirmListener(MagazineOnlineActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.gotoPage(seekBar.getProgress());
	}
}
