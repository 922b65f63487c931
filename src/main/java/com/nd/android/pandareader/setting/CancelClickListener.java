/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final Activity theme;

	CancelClickListener(Activity settingtheme) {
		theme = settingtheme;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Dismissing also fires any dismiss listener set on the dialog.
		dialoginterface.dismiss();
	}
}
