/*
 * Drives SavePowerActivity. Turning the checkbox on stores save-power mode 1 and sets a window
 * brightness, and the wait-time and low-battery dialogs write their values to the myPowerSetParams
 * preferences. The second test binds ModeSetService to a service instance built here. It sets
 * SavePower's hours so the current hour is day, then feeds battery broadcasts and moves the main
 * looper's clock past the day's end. SavePower.instance is cleared so that hours set elsewhere do
 * not carry over.
 */
package com.nd.android.pandareader.setting.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.setting.settingservice.ModeSetService;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: power saving turns on, sets the brightness of the hour, and keeps its dialogs' values; a
 * screen open while it is on takes the low-battery brightness and switches at the day's end.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePowerActivityTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Test
	public void turningOnAppliesTheHoursBrightnessAndTheDialogsStoreTheirValues() {
		// A fresh SavePower and mode 0 make the checkbox click turn power saving on.
		SavePower.instance = null;
		SettingManager.getInstance().setSavePowerMode(0);
		SavePowerActivity activity = Robolectric.buildActivity(SavePowerActivity.class).setup().get();
		activity.findViewById(R.id.checkbox_save_power).performClick();
		assertEquals(1, SettingManager.getInstance().getSavePowerMode());
		assertTrue(activity.findViewById(R.id.setWaitTime).isEnabled());
		// Any value other than BRIGHTNESS_OVERRIDE_NONE means the activity set a window brightness
		// of its own.
		assertNotEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				activity.getWindow().getAttributes().screenBrightness, 0F);

		activity.findViewById(R.id.setWaitTime).performClick();
		// Picking a row alone stores nothing; the positive button commits it, and index 0 is saved
		// as p8.
		SettingsTestSupport.pickDialogItem(0);
		((android.app.AlertDialog) SettingsTestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTestSupport.settle();
		assertEquals(0, SavePower.getInstance().getScreenTimeoutIndex());
		assertEquals(0, activity.getSharedPreferences("myPowerSetParams", Context.MODE_PRIVATE).getInt("p8", -1));

		activity.findViewById(R.id.setLowBattery).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) SettingsTestSupport.latestDialog();
		// The seek bar is found among the dialog's views and set to 100, which the positive button
		// saves as p6.
		SettingsTestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTestSupport.settle();
		assertEquals(100, activity.getSharedPreferences("myPowerSetParams", Context.MODE_PRIVATE).getInt("p6", -1));
	}

	/**
	 * A sticky broadcast is kept for receivers that register later, and idling the looper delivers
	 * it. Window brightness runs from 0 to 1, so multiplying by 255 gives the scale of the lights
	 * set on SavePower. With null, only queued work runs.
	 */
	private static float brightness(SavePowerActivity activity, Intent battery) {
		if (battery != null) {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getWindow().getAttributes().screenBrightness * 255;
	}

	private static Intent battery(int level) {
		// A scale of 100 makes the level a percentage.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100);
	}

	@Test
	public void aScreenOpenWhilePowerSavingFollowsTheBatteryAndTheHour() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, ModeSetService.class);
		// Robolectric answers bindService calls for this intent with the binder of the service
		// built here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(ModeSetService.class, bind).create().get().onBind(bind));
		SavePower.instance = null;
		SavePower power = SavePower.getInstance();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// The day starts at the current hour and ends at the next, where the night begins, so now
		// is day.
		power.setDayStartHour(hour);
		power.setDayEndHour((hour + 1) % 24);
		power.setNightStartHour((hour + 1) % 24);
		power.setNightEndHour(hour);
		power.setDayScreenLight(200);
		power.setNightScreenLight(30);
		power.setPowerSaveLight(100);
		power.applyManualMode();
		SettingManager.getInstance().setSavePowerMode(1);
		SavePowerActivity activity = Robolectric.buildActivity(SavePowerActivity.class).setup().get();

		// At 10% battery the power-save light of 100 applies, and at 90% the day light of 200. The
		// 0.5 tolerance covers rounding through the divide by 255.
		assertEquals(100, brightness(activity, battery(10)), 0.5f);
		assertEquals(200, brightness(activity, battery(90)), 0.5f);
		// the clock passes the day's end: the switch queued for that hour applies the night's brightness
		power.setDayStartHour((hour + 23) % 24);
		power.setDayEndHour(hour);
		power.setNightStartHour(hour);
		power.setNightEndHour((hour + 23) % 24);
		// Moves the looper's clock to minute 0 of the next hour, for example from 14:37:20 to
		// 15:00:20, so a switch queued for that time runs.
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.set(Calendar.MINUTE, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now.getTimeInMillis() - System.currentTimeMillis()));
		assertEquals(30, brightness(activity, null), 0.5f);
		// Drops the hours set here so they do not reach later tests.
		SavePower.instance = null;
	}
}
