/*
 * Runnable that reloads the theme's schemes, empties the scheme folder chosen by the primary-path
 * flag, and then sends empty message 0 to the theme's handler.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareaderlib.util.Logger;

final class ApplyThemeRunnable implements Runnable {

	final SettingTheme theme;

	ApplyThemeRunnable(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	@Override
	public void run() {
		theme.prepareSchemes();
		theme.schemes = theme.loadSchemes();
		try {
			String schemePath = SettingManager.getInstance().isPrimaryPath() ? SettingManager.getInstance().getPrimaryPath() : SettingManager.getInstance().getSecondaryPath();
			// A failed clear is only logged, so message 0 is still sent and the screen still
			// refreshes.
			FileDeleter.clearDirectory(schemePath);
		} catch (Exception e) {
			Logger.error(e);
		}
		theme.handler.sendEmptyMessage(0);
	}
}
