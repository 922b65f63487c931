/*
 * A what of 1 hides the waiting indicator and shows the scheme_isused toast. Any other code
 * reloads the schemes and their views, writes the day and night display names, and then hides the
 * indicator.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class SettingThemeHandler extends Handler {
	final SettingTheme theme;
	SettingThemeHandler(SettingTheme settingtheme) {
		super();
		theme = settingtheme;
	}
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			theme.hideWaiting();
			Toast.makeText(theme, R.string.scheme_isused, Toast.LENGTH_LONG)
					.show();
			break;

		default:
			// If any step throws, the error is only logged and the steps after it, including
			// hideWaiting, are skipped.
			try {
				theme.loadSchemes();
				theme.refreshSchemeViews();
				theme.dayNameText.setText(AppUtils.getSchemeDisplayName(theme.settings.getDaySchemeName()));
				theme.nightNameText.setText(AppUtils.getSchemeDisplayName(theme.settings.getNightSchemeName()));
				theme.hideWaiting();
			} catch (Throwable e) {
				Logger.error(e);
			}
			break;
		}
	}

}
