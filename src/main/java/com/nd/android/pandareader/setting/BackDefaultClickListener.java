/*
 * Routes a tap on the restore-defaults row to SettingOther's confirmation dialog; nothing is reset
 * here.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * "Restore defaults" row: asks for confirmation first.
 */
final class BackDefaultClickListener implements View.OnClickListener {
	final SettingOther owner;

	BackDefaultClickListener(SettingOther settingOther) {
		this.owner = settingOther;
	}

	@Override
	public final void onClick(View view) {
		SettingOther.showResetDialog(this.owner);
	}
}
