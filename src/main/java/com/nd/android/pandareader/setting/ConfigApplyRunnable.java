/*
 * Deletes the scheme at the given path and then marks the settings as changed. If the delete
 * throws, the error is logged and the changed flag is not set.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareaderlib.util.Logger;

final class ConfigApplyRunnable implements Runnable {

	final SettingTheme theme;
	private final String schemeName;

	ConfigApplyRunnable(SettingTheme settingtheme, String schemePath) {
		theme = settingtheme;
		schemeName = schemePath;
	}

	@Override
	public void run() {
		try {
			FileDeleter.delete(schemeName);
			theme.settingContent.setSettingChanged(true);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
