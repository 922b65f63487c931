/*
 * Removes the managed dialog with the stored id whenever it is dismissed, cancels included, so the
 * next show with that id recreates it.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DialogDismissListener implements
		android.content.DialogInterface.OnDismissListener {
	final TextViewerActivity activity;
	private final int dialogId;
	DialogDismissListener(TextViewerActivity textviewer, int dialogId) {
		activity = textviewer;
		this.dialogId = dialogId;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface) {
		activity.removeDialog(dialogId);
	}
}
