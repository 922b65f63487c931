/*
 * Handles the two buttons of an auto-read dialog, picked by the action code given at construction.
 * Code 457 starts auto-reading and code 458 stops it, and each then leaves full screen.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.autoread.AutoReadController;

final class ActionDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	private final int actionCode;

	ActionDialogListener(TextViewerActivity textvieweractivity, int actionCode) {
		activity = textvieweractivity;
		this.actionCode = actionCode;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		switch (actionCode) {
		case 457:
			// The controller is built on first use and kept on the activity, so later starts reuse
			// it.
			if (activity.autoReader == null)
				activity.autoReader = new AutoReadController(activity,
						activity.textDraw, activity.pageListener2);
			// In turn-page mode 0, an offset that is not aligned is cut to its integer part before
			// playback starts. Other modes play from the offset as it is.
			if (activity.settings.getTurnPageMode() == 0 && !activity.textDraw.isOffsetAligned())
				activity.textDraw.setOffset((int) activity.textDraw.getOffset());
			activity.autoReader.play(false, false);
			activity.setScreen(0);
			activity.exitFullScreen();
			break;
		case 458:
			if (activity.autoReader != null) {
				activity.autoReader.stop();
			}
			activity.exitFullScreen();
			break;
		}
		// Any other action code reaches here directly, so the dialog is only dismissed.
		dialoginterface.dismiss();
	}
}
