/*
 * Stores the clicked item's index as the activity's scrollStyle and leaves the dialog open.
 * ConfirmSettingListener applies it later.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class ChoiceSelectListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	ChoiceSelectListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.scrollStyle = i;
	}
}
