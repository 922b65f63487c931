/*
 * Drives the Setting hub activity under Robolectric. A stored tab index decides which child screen
 * the hub hosts on opening, and a tab click swaps the hosted screen. The back button writes the
 * scheme folders and a preference before the hub finishes. Setup switches the sandbox flags off
 * before any screen is built, settle() lets posted work run before each check, and the After hook
 * restores the shared SettingManager so one test's changes do not reach the next.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Job 1: the settings hub reopens the last tab and, on leaving, installs the default schemes. */
@RunWith(RobolectricTestRunner.class)
public class SettingHubTest {

	/**
	 * Runs after every test, even a failing one, because the settings object lives for the whole
	 * test run.
	 */
	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Before
	public void setUp() throws Exception {
		// This must come before the first Robolectric.buildActivity call, since hosted screens
		// check these flags while they are built.
		SettingsTestSupport.sandboxFlagsOff();
	}

	@Test
	public void reopensTheLastTabAndLeavingInstallsTheDefaultSchemesAndSaves() {
		Context context = ApplicationInit.appContext;
		// commit() writes tab index 2 to disk at once, so the activity reads it during setup; the
		// checks below show that index 2 opens the other tab.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("currentTab", 2).commit();
		File schemes = new File(BookFileUtils.resolvePath("/SettingScheme/"));
		// Removes scheme folders left by earlier tests, so the files checked after back can only
		// come from this run.
		SettingsTestSupport.deleteTree(schemes);

		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		// The hosted child screen is started through the main looper, so the selected tab is only
		// checked after settling.
		SettingsTestSupport.settle();
		assertTrue(setting.findViewById(R.id.setting_view_teb_other).isSelected());
		assertTrue(setting.getLocalActivityManager().getCurrentActivity() instanceof SettingOther);

		setting.findViewById(R.id.setting_view_teb_theme).performClick();
		SettingsTestSupport.settle();
		assertTrue(setting.getLocalActivityManager().getCurrentActivity() instanceof SettingTheme);

		// The scheme files and the installed flag are checked straight after the click, with no
		// settling, so back does this work before it returns.
		setting.findViewById(R.id.common_back).performClick();
		assertTrue(new File(schemes, "default/scheme.ini").isFile());
		assertTrue(new File(schemes, "night/scheme.ini").isFile());
		assertTrue(context.getSharedPreferences("reading_setting", Context.MODE_PRIVATE).getBoolean("schemes_installed", false));
		assertTrue(setting.isFinishing());
		controller.pause().stop().destroy();
		// The theme tab was the last one shown, and the stored index reads back as 1 once the
		// lifecycle has run down, so the theme tab is index 1.
		assertEquals(1, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("currentTab", 0));
	}

	@Test
	public void theSkinPickedOnTheThemeTabIsTheSkinInUse() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.setting_view_teb_theme).performClick();
		SettingsTestSupport.settle();
		SettingTheme theme = (SettingTheme) setting.getLocalActivityManager().getCurrentActivity();
		// After a reset no skin is in use, which reads as an empty name.
		assertEquals("", SettingManager.getInstance().getCurrentSkin());

		theme.findViewById(R.id.layout_skin).performClick();
		// Row 0 of the skin dialog is expected to store the skin named brown.
		SettingsTestSupport.pickDialogItem(0);
		assertEquals("brown", SettingManager.getInstance().getCurrentSkin());
	}
}
