/*
 * Handler that, on message 0, refreshes the theme's origin layout and then its scheme list. Other
 * messages are ignored, and errors are logged.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

final class ThemeHandler extends Handler {
	final SettingTheme theme;

	ThemeHandler(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 0) {
			try {
				theme.refreshOriginLayout();
				// If the layout refresh throws, the list refresh is skipped.
				theme.refreshSchemeList();
				return;
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}
	}
}
