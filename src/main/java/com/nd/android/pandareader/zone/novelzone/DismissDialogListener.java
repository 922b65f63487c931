/*
 * Dialog button listener whose click cancels the dialog it belongs to and does nothing else.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;

/**
 * Dismisses dialogs without additional handling.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	final ROChapterActivity activity;

	DismissDialogListener(ROChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
