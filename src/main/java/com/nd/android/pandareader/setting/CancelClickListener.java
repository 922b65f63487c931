package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final SettingTheme theme;

	CancelClickListener(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Only closes the dialog.
		dialoginterface.dismiss();
	}
}
