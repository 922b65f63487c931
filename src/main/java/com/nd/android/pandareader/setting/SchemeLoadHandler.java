/*
 * Runs on the looper of the thread that created it and ignores the message's contents, so any
 * message hides SettingFont's waiting indicator, reloads its schemes and then shows the scheme
 * list.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Message;

/**
 * Reloads SettingFont's schemes and shows the list again.
 */
final class SchemeLoadHandler extends Handler {
	final SettingFont settingFont;

	SchemeLoadHandler(SettingFont settingFont) {
		this.settingFont = settingFont;
	}

	@Override
	public final void handleMessage(Message message) {
		settingFont.hideWaiting();
		settingFont.loadSchemes();
		settingFont.showSchemeList();
	}
}
