/*
 * Applies a font size chosen in the size dialog to the settings, the size label and the preview,
 * then closes the dialog.
 */
package com.nd.android.pandareader.setting.color;

import android.content.DialogInterface;

final class FontSizeDialogClickListener implements DialogInterface.OnClickListener {
    FontSizeDialogClickListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		setting.settings.setFontSize(which);//索引从0开始，字体从15开始
		// For example, index 3 shows 18 and sets the preview text to 18 dp.
		setting.fontSizeValue.setText(Integer.valueOf(setting.settings.getFontSize()+15).toString());
		setting.demoPanel.setTextSizeDp(which+15);
		// Index 5 is applied but not saved.
		if(which != 5){
			setting.settings.saveSettings();//保存字体大小
		}
		setting.demoPanel.invalidate();
		dialog.dismiss();
	}

}
