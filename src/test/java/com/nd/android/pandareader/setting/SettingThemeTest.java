/*
 * Drives the SettingTheme and SchemeManager screens over scheme folders rebuilt from nothing under
 * /SettingScheme/. The first test waits for the day list to load, switches to night mode, applies
 * schemes from the list, and long-presses the custom row to open the colour picker. The second
 * installs the default folders with Setting.prepareSchemes and edits one scheme file through
 * SettingSchemeLoader. It then deletes one scheme and applies another from the manager's
 * long-press menu. Both tests compare the shared SettingManager with the scheme objects that were
 * loaded.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.setting.color.ColorPickerActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Job 3: the theme tab lists the schemes of the day or night mode picked, applies one, takes a
 * background colour for the custom row by long press, and opens "download more".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingThemeTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Test
	public void theNightListAppliesASchemeAndTheCustomRowOpensThePicker() {
		// With the folder gone, the list can only hold schemes the screen installs itself;
		// daySchemes is taken as the sign that loading has finished.
		SettingsTestSupport.deleteTree(new File(BookFileUtils.resolvePath("/SettingScheme/")));
		SettingTheme theme = Robolectric.buildActivity(SettingTheme.class).setup().get();
		SettingsTestSupport.await(() -> theme.daySchemes != null);

		// The night-mode row turns the night flag on and swaps in the layout that holds the scheme
		// list.
		theme.findViewById(R.id.layout_nightmode).performClick();
		SettingsTestSupport.settle();
		assertTrue(SettingManager.getInstance().isNightModeEnabled());
		assertEquals(View.VISIBLE, theme.findViewById(R.id.theme_setting_new_layout).getVisibility());
		ListView list = (ListView) theme.findViewById(R.id.list_theme_scheme);
		// The installed defaults, "default" and "night", then the custom row.
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the night scheme: applying it stores its name and shows it in the night
		// label.
		list.performItemClick(null, 1, 1);
		assertEquals("night", SettingManager.getInstance().getNightSchemeName());
		assertEquals("night", ((android.widget.TextView) theme.findViewById(R.id.text_night_scheme)).getText().toString());
		// The reader's colours are the scheme's; "default" has an image of the app's assets.
		assertEquals(theme.nightSchemes[1].getOrientation(), SettingManager.getInstance().getTextColor());
		// Both expected colours come from nightSchemes[1], the entry behind list position 1.
		assertEquals(theme.nightSchemes[1].getNumber(), SettingManager.getInstance().getBackgroundColor());
		// Applying position 0, the default scheme, sets background mode 1, under which
		// getBackgroundDrawable gives a drawable for this screen.
		list.performItemClick(null, 0, 0);
		assertEquals(1, SettingManager.getInstance().getBackgroundMode());
		assertNotNull(SettingManager.getInstance().getBackgroundDrawable(theme));

		// The listener is called directly with position 2, the custom row. It starts the picker
		// with mode_setting 1 and leaves a custom_night scheme file on disk.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Intent picker = shadowOf(theme).getNextStartedActivity();
		assertEquals(ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(1, picker.getIntExtra("mode_setting", -1));
		assertTrue(new File(BookFileUtils.resolvePath("/SettingScheme/custom_night/scheme.ini")).isFile());

		// The back button returns the screen to its original layout.
		theme.findViewById(R.id.button_theme_back).performClick();
		SettingsTestSupport.settle();
		assertEquals(View.VISIBLE, theme.findViewById(R.id.theme_setting_origin_layout).getVisibility());
	}

	@Test
	public void onAFreshStartTheManagerDeletesASchemeAndAppliesOneWithItsTypesetting() {
		SettingsTestSupport.deleteTree(new File(BookFileUtils.resolvePath("/SettingScheme/")));
		// Installs the default and night folders without opening the hub.
		Setting.prepareSchemes();
		File defaultDir = new File(BookFileUtils.resolvePath("/SettingScheme/default"));
		// Indent 3 and paragraph spacing 1 are written into the default scheme on disk, so the
		// later checks show that applying a scheme reads its typesetting from the file.
		ReadingSettings scheme = SettingSchemeLoader.loadScheme(defaultDir);
		scheme.setIndent(3);
		scheme.setParagraphSpacing(1F);
		SettingSchemeLoader.saveScheme(defaultDir, scheme);
		SchemeManager manager = Robolectric.buildActivity(SchemeManager.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.scheme);

		File nightDir = new File(BookFileUtils.resolvePath("/SettingScheme/night"));
		// The manager keeps folders in its own order, so the position is looked up in schemeDirs
		// by File equality rather than assumed.
		int night = java.util.Arrays.asList(manager.schemeDirs).indexOf(nightDir);
		list.getOnItemLongClickListener().onItemLongClick(list, null, night, night);
		// Menu item 1 deletes the scheme; the folder is removed only later, so the test waits for
		// it to disappear.
		SettingsTestSupport.pickDialogItem(1);
		assertTrue(SettingsTestSupport.await(() -> !nightDir.exists()));

		// The default folder's position is looked up only after the delete, when the list may have
		// changed.
		int day = java.util.Arrays.asList(manager.schemeDirs).indexOf(defaultDir);
		list.getOnItemLongClickListener().onItemLongClick(list, null, day, day);
		// Menu item 0 applies the scheme, which brings in its indent, paragraph distance and text
		// colour.
		SettingsTestSupport.pickDialogItem(0);
		assertEquals(3, SettingManager.getInstance().getIndent());
		assertEquals(1F, SettingManager.getInstance().getParagraphDistance(), 0F);
		assertEquals(scheme.getOrientation(), SettingManager.getInstance().getTextColor());
	}
}
