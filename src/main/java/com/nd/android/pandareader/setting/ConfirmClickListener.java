package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * Closes SettingFont; the tapped scheme is already applied.
 */
final class ConfirmClickListener implements View.OnClickListener {
	final SettingFont settingFont;

	ConfirmClickListener(SettingFont settingFont) {
		this.settingFont = settingFont;
	}

	@Override
	public final void onClick(View view) {
		settingFont.finish();
	}
}
