/*
 * Stores the font style picked in ColorSetting's style spinner in SettingManager, by name and
 * index, and asks the demo panel to redraw.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;

/**
 * 字体选择事件
 * 
 */
final class FontStyleSelectListener implements AdapterView.OnItemSelectedListener {

    final ColorSetting setting;

    FontStyleSelectListener(ColorSetting colorSetting) {
        super();
        this.setting = colorSetting;
    }

    /**
     * 选择某一个字体
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapter, View view, int position,
            long id) {
        // The position indexes ColorSetting.fontStyleNames directly, so the spinner must be backed
        // by that array; position 0 stores "default" with index 0.
        setting.settings.setFontStyle(
            ColorSetting.fontStyleNames[position],
            position);
        // Only a redraw is requested; the panel's settings are not reloaded here.
        setting.demoPanel.invalidate();
    }

    /**
     * 不处理
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapter) {}
}
