/*
 * File name filter that accepts every name AppUtils.isHidden rejects. The directory argument plays
 * no part, so the test depends on the name alone.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.AppUtils;

import java.io.File;
import java.io.FilenameFilter;

final class ThemeFilenameFilter implements FilenameFilter {

    final SettingTheme theme;

    ThemeFilenameFilter(SettingTheme settingtheme)
    {
        theme = settingtheme;
    }

    @Override
    public boolean accept(File file, String s)
    {
        return !AppUtils.isHidden(s);
    }
}
