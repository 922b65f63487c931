package com.nd.android.pandareader.setting.settingservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Power-saving service bound by the reading screens while power saving is on; the binder gives
 * them access to the mode settings.
 */
public class ModeSetService extends Service {
	private final SettingServiceBinder binder = new SettingServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
