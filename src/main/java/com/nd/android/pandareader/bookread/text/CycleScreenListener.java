/*
 * Dismisses the dialog and maps item i to screen (i + 2) % 3, so items 0, 1 and 2 select screens
 * 2, 0 and 1.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class CycleScreenListener implements
		android.content.DialogInterface.OnClickListener {
	final TextViewerActivity activity;
	CycleScreenListener(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.setScreen((i + 2) % 3);
	}
}
