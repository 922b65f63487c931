package com.nd.android.pandareader.setting.settingservice;

import android.os.Binder;

/**
 * The local binder of {@link ModeSetService}: holding it keeps the power-saving service bound
 * while a reading screen is open, and gives the screen the service.
 */
public class SettingServiceBinder extends Binder {
	private final ModeSetService service;

	SettingServiceBinder(ModeSetService service) {
		this.service = service;
	}

	public ModeSetService getService() {
		return service;
	}
}
