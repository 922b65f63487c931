/*
 * Cancels the dialog on click instead of just dismissing it, so the dialog's cancel listener, if
 * any, also runs.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class CancelDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	CancelDialogListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
