/*
 * Reacts to a font-size selection: it stores the position as the font size and sets the demo
 * panel's text size from it, then redraws.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

final class ColorSettingItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ColorSetting setting;
	
	ColorSettingItemSelectedListener(ColorSetting setting) {
		this.setting = setting;
	}
	public final void onItemSelected(AdapterView<?> arg0, View view,
			int position, long id) {
		setting.settings.setFontSize(position);
		// The text size is the position plus 15 dp, so position 0 gives 15 and position 5 gives
		// 20.
		setting.demoPanel.setTextSizeDp(position + 15);
		// Position 5 doesn't set the changed flag; every other position does.
		if (position != 5)
		{
			setting.settings.setSettingChanged(true);
		}
		
		setting.demoPanel.invalidate();
	}

	public final void onNothingSelected(AdapterView<?> arg0) {
	}
}
