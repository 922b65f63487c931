/*
 * When a dialog is cancelled, this removes the dialog with the stored id from the activity, so the
 * next showDialog for that id builds it again.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnCancelListener {

	final Activity theme;
	private final int dialogId;

	CancelDialogListener2(Activity settingtheme, int cancelDialog) {
		theme = settingtheme;
		dialogId = cancelDialog;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface) {
		theme.removeDialog(dialogId);
	}
}
