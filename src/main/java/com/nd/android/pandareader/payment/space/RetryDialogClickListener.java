/*
 * Dialog button listener that dismisses the clicked dialog and then asks the owning activity to
 * show its managed dialog with id 0.
 */
package com.nd.android.pandareader.payment.space;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {
	private final LittlePayActivity activity;

	RetryDialogClickListener(LittlePayActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showDialog(0);
	}
}
