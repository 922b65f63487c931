/*
 * Run once the thread is started, this fills ApplicationInit's static fields with the version
 * name, system release, screen size and device id. Then, when auto login is on, it builds the
 * login URL and logs in, in that order.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Collects the device and version fields the requests carry, then signs in automatically.
 */
final class InitThread extends Thread {
	final ApplicationInit application;

	InitThread(ApplicationInit application) {
		this.application = application;
	}

	@Override
	public void run() {
		// A failure here or at the device id is only logged; that field keeps whatever it held
		// before and the rest still runs.
		try {
			PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			ApplicationInit.versionName = pi.versionName;
		} catch (Exception e) {
			Logger.error(e);
		}
		ApplicationInit.sysVersion = Build.VERSION.RELEASE;
		DisplayMetrics dm = application.getResources().getDisplayMetrics();
		// Width comes first, so a 720 by 1280 screen gives "720*1280".
		ApplicationInit.resolution = dm.widthPixels + "*" + dm.heightPixels;
		try {
			TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
			ApplicationInit.imei = tm.getDeviceId();
		} catch (Exception e) {
			Logger.error(e);
		}
		if (ApplicationInit.autoLoginEnabled) {
			ApplicationInit.buildAutoLoginUrl(application);
			ApplicationInit.autoLogin(application);
		}
	}
}
