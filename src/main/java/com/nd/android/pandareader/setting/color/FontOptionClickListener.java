/*
 * Routes clicks on the font-setting rows and buttons by view id, and each pair of ids (a preview
 * text and a button) shares one action. Font size, character spacing and line spacing open
 * ColorSetting dialogs 1, 3 and 4. Font style starts TypefaceActivity for request code 4001. Font
 * color opens ColorPickerActivity with mode_setting 0, and font type opens SettingFontType. Any
 * other id does nothing.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.setting.SettingFontType;
import com.nd.android.pandareader_rmjdmm.R;

final class FontOptionClickListener implements View.OnClickListener {
    FontOptionClickListener(ColorSetting setting){
    	this.setting = setting;
    }
    ColorSetting setting;
	
	@Override
	public final void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.font_prevtv_first_first:
			case R.id.button_font_size:
				setting.showDialog(1);
				break;
			case R.id.font_prevtv_first_second:
			case R.id.button_font_style:
				intent = new Intent(setting.activity, TypefaceActivity.class);
				setting.startActivityForResult(intent, 4001);
				break;
			case R.id.layout_font_color:
			case R.id.button_font_color:
				intent = new Intent(setting, ColorPickerActivity.class);
				intent.putExtra("mode_setting", 0);
				setting.startActivity(intent);
				break;
			case R.id.font_prevtv_second_first:
			case R.id.button_font_spacing:
				setting.showDialog(3);
				break;
			case R.id.font_prevtv_second_second:
			case R.id.button_line_spacing:
				setting.showDialog(4);
				break;
			case R.id.font_type_layout:
			case R.id.button_font_type:
				setting.startActivity(new Intent(setting, SettingFontType.class));
				break;
			default:
				break;
		}
		
	}
}
