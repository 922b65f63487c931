/*
 * Spinner version of the skin choice. A selection stores the skin name at that position and
 * notifies the theme and its BaseActivityGroup parent, unless skin selection is locked.
 */
package com.nd.android.pandareader.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.BaseActivityGroup;
import com.nd.android.pandareader.misc.skin.SkinManager;

final class SkinSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingTheme theme;

	SkinSpinnerListener(SettingTheme sysSet) {
		theme = sysSet;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// While locked, restoreSkinSelection runs instead of applying the pick, and the stored
		// skin name is left unchanged.
		if (theme.skinSelectionLocked) {
			theme.restoreSkinSelection();
		} else {
			String skinName;

			skinName = SkinManager.getSkinNameAt(position);
			// An empty name leaves the stored skin unchanged, but notification still happens.
			if (!TextUtils.isEmpty(skinName)) {
				theme.settings.setSkinName(skinName);
			}
			theme.onSkinSelected();
			((BaseActivityGroup) theme.getParent()).onSkinChanged(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
