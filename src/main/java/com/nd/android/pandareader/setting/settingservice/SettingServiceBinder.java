package com.nd.android.pandareader.setting.settingservice;

import android.os.Binder;

/**
 * The local binder of {@link ModeSetService}: holding it keeps the power-saving service bound
 * while a reading screen is open.
 */
public class SettingServiceBinder extends Binder {
}
