package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies the tapped scheme of SettingFont as the current one; the handler then rebuilds the list
 * so the mark moves to it.
 */
final class FontItemClickListener implements AdapterView.OnItemClickListener {
	final SettingFont settingFont;

	FontItemClickListener(SettingFont settingFont) {
		this.settingFont = settingFont;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < settingFont.schemeCount) {
			ReadingSettings scheme = settingFont.schemes[position];
			// The list is read without names; the folder name is the scheme name.
			scheme.setPath(settingFont.schemeDirs[position].getName());
			ReadingSettings.saveCurrent(scheme);
			settingFont.handler.sendEmptyMessage(0);
		}
	}
}
