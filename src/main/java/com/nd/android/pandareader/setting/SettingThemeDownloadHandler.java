/*
 * Handles the reply to a scheme check for SettingTheme. The waiting indicator is hidden for any
 * message. A what of 0 opens ColorSchemeDownloadActivity, and -1 shows the no_more_colorscheme
 * toast. Other codes only hide the indicator.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.setting.color.ColorSchemeDownloadActivity;
import com.nd.android.pandareader_rmjdmm.R;

final class SettingThemeDownloadHandler extends Handler {
	final SettingTheme theme;

	/**
	 * Binds to the looper of the constructing thread, so the activity calls below run on that
	 * thread.
	 */
	SettingThemeDownloadHandler(SettingTheme theme) {
		super();
		this.theme = theme;
	}

	@Override
	public final void handleMessage(Message message) {
		theme.hideWaiting();
		switch (message.what) {

		case 0:
			Intent intent = new Intent(theme,
					ColorSchemeDownloadActivity.class);
			theme.startActivity(intent);
			break;

		case -1:
			boolean dayMode = theme.isDayMode;
			Toast.makeText(theme, theme.getString(R.string.no_more_colorscheme), Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
