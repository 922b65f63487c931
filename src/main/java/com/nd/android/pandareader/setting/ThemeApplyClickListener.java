/*
 * Click handler that calls applyMode(false) on the theme, where the day and night buttons pass
 * true. Any Throwable is logged so that it does not escape the click callback.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareaderlib.util.Logger;

final class ThemeApplyClickListener implements View.OnClickListener {

    final SettingTheme theme;

    ThemeApplyClickListener(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            theme.applyMode(false);
            return;
        }
        catch(Throwable throwable)
        {
            Logger.error(throwable);
        }
    }
}
