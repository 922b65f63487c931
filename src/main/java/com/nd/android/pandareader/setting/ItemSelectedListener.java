/*
 * Spinner listener that stores the selected position as the change mode, so the mode always equals
 * the spinner index. Clearing the selection changes nothing.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final SettingTheme theme;

	ItemSelectedListener(SettingTheme sysSet) {
		theme = sysSet;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		theme.settings.setChangeMode(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
