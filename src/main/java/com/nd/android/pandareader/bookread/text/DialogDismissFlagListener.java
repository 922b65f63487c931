/*
 * Dismisses the dialog and clears autoScrollEnabled, undoing the flag that ConfirmSettingListener
 * sets on confirm.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DialogDismissFlagListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	DialogDismissFlagListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.autoScrollEnabled = false;
	}
}
