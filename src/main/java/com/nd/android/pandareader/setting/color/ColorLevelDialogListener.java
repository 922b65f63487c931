/*
 * Applies a pick from the line-spacing list dialog: the stored spacing is the position plus one,
 * the label shows it back from the settings, and the demo panel is redrawn with the same value
 * before the dialog closes.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class ColorLevelDialogListener implements DialogInterface.OnClickListener {
	final ColorSetting setting;
	
	ColorLevelDialogListener(ColorSetting setting) {
		this.setting = setting;
	}

	public final void onClick(DialogInterface dialog, int position) {
		setting.settings.setLineSpacing(position + 1);
		setting.lineSpacingValue.setText(String.valueOf(setting.settings.getLineSpacing()));
		setting.demoPanel.setLineSpacing(position + 1);
		setting.demoPanel.invalidate();
		// Position 12 (spacing 13) leaves the changed flag as it was, while any other pick marks
		// the settings as changed.
		if (position != 12) {
			setting.settings.setSettingChanged(true);
		}
		dialog.dismiss();
	}
}
