/*
 * Applies a font-style dialog pick: the position indexes ColorSetting.fontStyleNames, the name and
 * index are stored, the label shows the stored name, and the demo panel is redrawn.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class ColorSchemeDialogListener implements DialogInterface.OnClickListener {

	final ColorSetting setting;
	
	ColorSchemeDialogListener(ColorSetting setting) {
		this.setting = setting;
	}

	public final void onClick(DialogInterface dialog, int position) {
		setting.settings.setFontStyle(ColorSetting.fontStyleNames[position], position);
		setting.fontStyleValue.setText(setting.settings.getFontStyleName());
		setting.demoPanel.invalidate();
		dialog.dismiss();
	}
}
