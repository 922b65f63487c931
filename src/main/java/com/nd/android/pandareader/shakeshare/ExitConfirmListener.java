/*
 * Confirm button of the exit confirmation: the dialog is dismissed first, and then the activity is
 * finished.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

/**
 * Leaves although uploads are not done.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;

	ExitConfirmListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
