/*
 * Long-press handler for the theme list. For an item whose colour can be edited, it first runs the
 * normal click, then sets colour mode 1 and opens ColorPickerActivity with mode_setting 1.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.setting.color.ColorPickerActivity;

/**
 * 长按一条主题列表项时触发的监听器
 */
final class ColorPickerLongClickListener implements AdapterView.OnItemLongClickListener {

	final SettingTheme theme;

	ColorPickerLongClickListener(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
		if (!theme.isColorEditable(i)) {
			// False leaves the long press unhandled.
			return false;
		} else {
			// The click handler runs first, so a long press also does everything a plain click
			// does.
			theme.itemClickListener.onItemClick(adapterview, view, i, l);
			theme.settings.setColorMode(1);
			Intent intent = new Intent(theme, ColorPickerActivity.class);
			intent.putExtra("mode_setting", 1);
			theme.startActivity(intent);
			// True consumes the long press, so no click follows it.
			return true;
		}
	}
}
