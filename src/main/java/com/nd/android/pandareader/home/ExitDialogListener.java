/*
 * Dialog button handler that dismisses the dialog before exiting the whole app through
 * Pandareader.exitApp.
 */
package com.nd.android.pandareader.home;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

	final Pandareader activity;

	ExitDialogListener(final Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int pos) {
		dialog.dismiss();
		Pandareader.exitApp();
	}
}
