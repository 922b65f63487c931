/*
 * Checked-change listener for a night mode switch. The new checked state enables or disables the
 * change-mode layout, is saved in the settings, and is passed to SkinManager2.
 */
package com.nd.android.pandareader.setting;

import android.widget.CompoundButton;

import com.nd.android.pandareader.misc.skin.SkinManager2;

/**
 * 夜间模式开/关按钮监听器
 */
final class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingTheme theme;

    ThemeSwitchListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        theme.changeModeLayout.setEnabled(flag);
        theme.settings.setNightModeEnabled(flag);
        // The last argument is true only when the activity has no parent activity.
        SkinManager2.getInstance().setNightMode(flag, theme, theme.getParent() == null);
    }
}
