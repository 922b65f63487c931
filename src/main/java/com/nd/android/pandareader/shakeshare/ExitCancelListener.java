/*
 * Cancel button of the exit confirmation: it only dismisses the dialog and leaves the activity
 * open.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

/**
 * Stays, so the uploads go on.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;

	ExitCancelListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
