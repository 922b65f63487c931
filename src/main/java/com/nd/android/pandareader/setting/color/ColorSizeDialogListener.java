/*
 * Applies a character-spacing dialog pick. The position goes unchanged to both the demo panel and
 * the settings, and the label shows the stored value.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class ColorSizeDialogListener implements DialogInterface.OnClickListener {
	final ColorSetting setting;
	
	ColorSizeDialogListener(ColorSetting setting) {
		this.setting = setting;
	}

	public final void onClick(DialogInterface dialog, int position) {
		setting.demoPanel.setCharSpacing(position);
		setting.demoPanel.invalidate();
		setting.settings.setCharSpacing(position);
		setting.fontSpacingValue.setText(String.valueOf(setting.settings.getCharSpacing()));
		// Position 2 leaves the changed flag alone, and any other pick marks the settings as
		// changed.
		if (position != 2) {
			setting.settings.setSettingChanged(true);
		}
		dialog.dismiss();
	}
}
