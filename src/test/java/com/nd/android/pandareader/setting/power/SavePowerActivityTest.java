package com.nd.android.pandareader.setting.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: power saving turns on, sets the brightness of the hour, and keeps its dialogs' values. */
@RunWith(RobolectricTestRunner.class)
public class SavePowerActivityTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Test
	public void turningOnAppliesTheHoursBrightnessAndTheDialogsStoreTheirValues() {
		SavePower.instance = null;
		SettingManager.getInstance().setSavePowerMode(0);
		SavePowerActivity activity = Robolectric.buildActivity(SavePowerActivity.class).setup().get();
		activity.findViewById(R.id.checkbox_save_power).performClick();
		assertEquals(1, SettingManager.getInstance().getSavePowerMode());
		assertTrue(activity.findViewById(R.id.setWaitTime).isEnabled());
		assertNotEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				activity.getWindow().getAttributes().screenBrightness, 0F);

		activity.findViewById(R.id.setWaitTime).performClick();
		SettingsTestSupport.pickDialogItem(0);
		((android.app.AlertDialog) SettingsTestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTestSupport.settle();
		assertEquals(0, SavePower.getInstance().getScreenTimeoutIndex());
		assertEquals(0, activity.getSharedPreferences("myPowerSetParams", 0).getInt("p8", -1));

		activity.findViewById(R.id.setLowBattery).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) SettingsTestSupport.latestDialog();
		SettingsTestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTestSupport.settle();
		assertEquals(100, activity.getSharedPreferences("myPowerSetParams", 0).getInt("p6", -1));
	}
}
