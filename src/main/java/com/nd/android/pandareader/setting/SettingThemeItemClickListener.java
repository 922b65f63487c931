/*
 * Applies the tapped scheme, then updates the list, preview and name labels. For the custom entry,
 * a saved custom scheme is made current. If none is saved, the custom name is written to
 * preferences through applyToPrefs with the day or night defaults, and then selected. Any other
 * position goes to SettingTheme.selectScheme.
 */
package com.nd.android.pandareader.setting;

import android.graphics.PointF;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.misc.AppUtils;

final class SettingThemeItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final SettingTheme theme;

	SettingThemeItemClickListener(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		if (SettingTheme.isCustomPosition(theme, i)) {
			ReadingSettings readingsettings = SettingSchemeLoader
					.loadSchemeByName(AppUtils.getCustomSchemeName());
			if (readingsettings != null)
				ReadingSettings.saveCurrent(readingsettings);
			else {
				String s = AppUtils.getCustomSchemeName();
				int colors[];
				PointF points[];
				float positions[];
				// Day defaults are used when night mode is disabled and night defaults otherwise,
				// matching the thumbnail SettingThemeAdapter draws for this row.
				if (!theme.settingContent.isNightModeEnabled()) {
					colors = SettingManager.getDayDefaultColors();
					points = SettingManager.getDayDefaultPoints();
					positions = SettingManager.getDayDefaultPositions();
				} else {
					colors = SettingManager.getNightDefaultColors();
					points = SettingManager.getNightDefaultPoints();
					positions = SettingManager.getNightDefaultPositions();
				}
				ReadingSettings.applyToPrefs(s, colors[0], 2, null, colors[1],
						points, positions);
				SettingTheme.selectCustomScheme(theme, s);
			}
		} else {
			SettingTheme.selectScheme(theme, i);
		}
		// This runs after the settings change, so the selection markers are redrawn against the
		// new current scheme.
		theme.schemeAdapter.notifyDataSetChanged();
		theme.schemeListView.setSelection(i);
		theme.refreshPreview();
		// Both labels are refreshed, because the tap changes the scheme of whichever mode is
		// active.
		theme.dayNameText.setText(AppUtils.getSchemeDisplayName(theme.settings.getDaySchemeName()));
		theme.nightNameText.setText(AppUtils.getSchemeDisplayName(theme.settings.getNightSchemeName()));
	}

}
