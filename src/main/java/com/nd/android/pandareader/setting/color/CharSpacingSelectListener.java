package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

/**
 * Character-spacing spinner listener: applies the selected spacing to the preview and to the
 * settings.
 */
final class CharSpacingSelectListener implements AdapterView.OnItemSelectedListener {
    CharSpacingSelectListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		setting.demoPanel.setCharSpacing(position);
		setting.demoPanel.invalidate();
		setting.settings.setCharSpacing(position);
		// Spacing 2 is applied but not saved; every other spacing is written through
		// saveSettings.
		if(position != 2){
			setting.settings.saveSettings();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
}
