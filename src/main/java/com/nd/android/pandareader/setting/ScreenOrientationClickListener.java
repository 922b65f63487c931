package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * Stores the orientation picked in dialog 5. Items are the stored value shifted by one, as the
 * dialog builds them: item 0 stores -1 (follow system), 1 stores 0 and 2 stores 1.
 */
final class ScreenOrientationClickListener implements DialogInterface.OnClickListener {
	final SettingOther owner;

	ScreenOrientationClickListener(SettingOther settingOther) {
		this.owner = settingOther;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SettingManager.getInstance().setScreenOrientation(which - 1);
		if (owner.orientationText != null) {
			owner.orientationText.setText(SettingOther.orientationOptions[which]);
		}
	}
}
