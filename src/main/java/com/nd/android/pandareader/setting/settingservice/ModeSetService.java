package com.nd.android.pandareader.setting.settingservice;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nd.android.pandareader.setting.power.SavePower;

/**
 * Power-saving service bound by the reading screens while power saving is on. While a screen is
 * bound, its brightness follows the saved power-saving settings: the day or night brightness
 * switches at the hours where those ranges begin and end, and a low battery brings the
 * power-save brightness until the battery is charged again.
 */
public class ModeSetService extends Service {
	/** At or below this battery percentage the power-save brightness applies. */
	public static final int LOW_BATTERY = 20;

	private final SettingServiceBinder binder = new SettingServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** A screen was bound: its brightness switches at the next day or night boundary. */
	public void watch(Activity activity) {
		SavePower.scheduleModeSwitch(activity);
	}

	/** The screen was left: no switch is pending for it any more. */
	public void unwatch() {
		SavePower.scheduleModeSwitch(null);
	}

	/** The battery level (percent) a bound screen's receiver got. */
	public void onBatteryChanged(Activity activity, int remain) {
		SavePower savePower = SavePower.getInstance();
		boolean low = remain <= LOW_BATTERY;
		if (low == (savePower.getMode() == SavePower.MODE_POWER_SAVE)) {
			return;
		}
		if (low) {
			savePower.setManualMode();
		} else {
			savePower.applyManualMode();
		}
		savePower.applyCurrentMode(activity);
	}
}
