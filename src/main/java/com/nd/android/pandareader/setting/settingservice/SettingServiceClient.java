package com.nd.android.pandareader.setting.settingservice;

import android.content.Intent;

/**
 * Receiver of the messages the power-saving service sends to a bound screen.
 */
public abstract class SettingServiceClient {
	public abstract void reciveMessage(Intent intent);
}
