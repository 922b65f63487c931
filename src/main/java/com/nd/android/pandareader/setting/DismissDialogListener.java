/*
 * On dismissal, this removes the dialog with the stored id from the activity, so Android builds it
 * from scratch the next time that id is shown.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnDismissListener {

	final Activity theme;
	private final int dialogId;

	DismissDialogListener(Activity settingtheme, int cancelDialog) {
		theme = settingtheme;
		dialogId = cancelDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		theme.removeDialog(dialogId);
	}
}
