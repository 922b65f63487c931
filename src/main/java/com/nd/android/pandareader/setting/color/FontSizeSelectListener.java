package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that applies the chosen font size to both the settings and the preview panel.
 */
final class FontSizeSelectListener implements AdapterView.OnItemSelectedListener {
    FontSizeSelectListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Size is the spinner position plus 4, so position 0 gives size 4 and position 8 gives
		// size 12.
		int size = position + 4;
		setting.settings.setFontSize(size);//设置字体大小
		setting.demoPanel.setLineSpacing(size);
		setting.demoPanel.invalidate();
		// Position 12 (size 16) updates the settings and the preview but is not saved here.
		if(position != 12){
			setting.settings.saveSettings();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
}
