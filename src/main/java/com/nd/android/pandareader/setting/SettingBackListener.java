package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * Back button of the settings hub: leaves the same way as the back key.
 */
final class SettingBackListener implements View.OnClickListener {
	final Setting setting;

	SettingBackListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		setting.exitSettings();
		setting.finish();
	}
}
