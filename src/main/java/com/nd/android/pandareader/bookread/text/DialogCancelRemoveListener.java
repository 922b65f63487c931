/*
 * On cancel, removes the activity's managed dialog with the stored id, so a later showDialog with
 * that id builds it again through onCreateDialog.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DialogCancelRemoveListener implements
		android.content.DialogInterface.OnCancelListener {
	final TextViewerActivity activity;
	private final int dialogId;
	DialogCancelRemoveListener(TextViewerActivity textviewer, int dialogId) {
		activity = textviewer;
		this.dialogId = dialogId;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.removeDialog(dialogId);
	}
}
