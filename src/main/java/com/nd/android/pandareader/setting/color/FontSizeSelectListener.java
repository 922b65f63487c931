package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

/**
 * Line-spacing spinner listener: applies the chosen spacing to both the settings and the preview
 * panel.
 */
final class FontSizeSelectListener implements AdapterView.OnItemSelectedListener {
    FontSizeSelectListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spacing is the spinner position plus 4, so position 0 gives 4 and position 8 gives
		// 12.
		int size = position + 4;
		setting.settings.setLineSpacing(size);
		setting.demoPanel.setLineSpacing(size);
		setting.demoPanel.invalidate();
		// Position 12 (spacing 16) updates the settings and the preview but is not saved here.
		if(position != 12){
			setting.settings.saveSettings();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
}
