/*
 * Hands the theme tab's view id to the hub's selectTab whenever the tab button is clicked.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Theme tab button of the settings hub.
 */
final class ThemeTabListener implements View.OnClickListener {
	final Setting setting;

	ThemeTabListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		setting.selectTab(R.id.setting_view_teb_theme);
	}
}
