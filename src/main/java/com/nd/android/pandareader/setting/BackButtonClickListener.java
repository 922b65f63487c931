package com.nd.android.pandareader.setting;

import android.view.View;

/**
 * Closes the font-type screen; every change is already stored.
 */
final class BackButtonClickListener implements View.OnClickListener {
	final SettingFontType activity;

	BackButtonClickListener(SettingFontType settingFontType) {
		this.activity = settingFontType;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
