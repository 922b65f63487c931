package com.nd.android.pandareader.common.view;

import android.widget.SeekBar;

import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.setting.SettingManager;

/** Gives a seek bar the app's look for the current day or night mode. */
public final class SeekBarHelper {

    private SeekBarHelper() {
    }

    public static void setup(SeekBar seekBar) {
        ThemeResources.applySeekBarTheme(seekBar, !SettingManager.getInstance().isNightModeEnabled());
    }
}
