/*
 * Exercises the SettingOther and SettingTypeSet screens and the cache-clearing flow by clicking
 * their views. After each click it checks the shared SettingManager, the labels on screen, and the
 * intents Robolectric records for started activities. Dialog choices go through
 * SettingsTestSupport.pickDialogItem, which taps a row of the last dialog shown and then settles
 * the main looper. Every test changes the shared settings, so the After hook puts back the
 * defaults.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Job 4: the other tab, typesetting and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingOtherTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Test
	public void orientationIsStoredAndTheRowsOpenTypesettingAndSavePower() {
		SettingOther other = Robolectric.buildActivity(SettingOther.class).setup().get();
		other.findViewById(R.id.button_screen_orientation).performClick();
		// Row 2 of the orientation dialog stores orientation 1, so the stored value is not the row
		// position, while the label shows the row's text from R.array.orientation_option.
		SettingsTestSupport.pickDialogItem(2);
		assertEquals(1, SettingManager.getInstance().getScreenOrientation());
		assertEquals(other.getResources().getStringArray(R.array.orientation_option)[2],
				((TextView) other.findViewById(R.id.text_orientation)).getText().toString());

		// The current flag is read first so the toggle is checked against it, whatever default the
		// reset left.
		boolean sound = SettingManager.getInstance().isSoundEnabled();
		other.findViewById(R.id.panel_download_sound).performClick();
		assertEquals(!sound, SettingManager.getInstance().isSoundEnabled());
		assertEquals(!sound, other.findViewById(R.id.checkbox_download_sound).isSelected());

		other.findViewById(R.id.typeset_setting_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is matched with its
		// own intent, in order.
		assertEquals(SettingTypeSet.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		other.findViewById(R.id.layout_savepower).performClick();
		assertEquals("com.nd.android.pandareader.setting.power.SavePowerActivity",
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theShelfSortAndTheDownloadTogglesAreReadBackUnderTheNamesTheyWereStoredUnder() {
		SettingOther other = Robolectric.buildActivity(SettingOther.class).setup().get();
		other.findViewById(R.id.shelf_sort_setting_layout).performClick();
		// For the shelf sort the row position and the stored mode are the same: row 2 stores 2,
		// and the label shows row 2 of R.array.list_sort.
		SettingsTestSupport.pickDialogItem(2);
		assertEquals(2, SettingManager.getInstance().getSortMode());
		assertEquals(other.getResources().getStringArray(R.array.list_sort)[2],
				((TextView) other.findViewById(R.id.text_shelf_sort)).getText().toString());
		// Picking a row also closes the sort dialog.
		assertFalse(SettingsTestSupport.latestDialog().isShowing());

		// The first test shows that each click flips its switch, so both switches must start on
		// after the reset for the screen built next to show them off; that screen reads the stored
		// values back.
		other.findViewById(R.id.panel_download_sound).performClick();
		other.findViewById(R.id.panel_download_animation).performClick();
		SettingOther again = Robolectric.buildActivity(SettingOther.class).setup().get();
		assertFalse(again.findViewById(R.id.checkbox_download_sound).isSelected());
		assertFalse(again.findViewById(R.id.checkbox_download_animation).isSelected());
		// Shake share plays the download sound under the same switch.
		assertFalse(SettingManager.getInstance().isShakeSoundOn());
	}

	@Test
	public void paddingButtonsStepAndTheTurnDirectionBringsItsDefaults() {
		SettingTypeSet typeSet = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
		int top = SettingManager.getInstance().getPaddingTop();
		// The add button raises the top padding by exactly 1, and the label shows the new number.
		typeSet.findViewById(R.id.btn_padding_top_add).performClick();
		assertEquals(top + 1, SettingManager.getInstance().getPaddingTop());
		assertEquals(String.valueOf(top + 1), ((TextView) typeSet.findViewById(R.id.label_padding_top)).getText());

		// Choosing a turn direction also overwrites the padding with that mode's default: up-down
		// stores mode 0 and top padding 0, left-right stores mode 1 and top padding 10.
		typeSet.findViewById(R.id.btn_turn_page_ud).performClick();
		assertEquals(0, SettingManager.getInstance().getTurnPageMode());
		assertEquals(0, SettingManager.getInstance().getPaddingTop());
		typeSet.findViewById(R.id.btn_turn_page_lr).performClick();
		assertEquals(1, SettingManager.getInstance().getTurnPageMode());
		assertEquals(10, SettingManager.getInstance().getPaddingTop());
	}

	@Test
	public void thePageDialogSetsTheTurnModeTheReaderPagesBy() {
		SettingOther other = Robolectric.buildActivity(SettingOther.class).setup().get();
		other.findViewById(R.id.panel_page_setting).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) SettingsTestSupport.latestDialog();
		// The dialog's radio buttons are reached through the activity's pageSettingView field, and
		// the choice is stored only when the positive button is pressed.
		other.pageSettingView.findViewById(R.id.rdo_2).performClick();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so that work posted by the button runs before the mode is
		// read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(1, SettingManager.getInstance().getTurnPageMode());
		SettingManager.getInstance().setTurnPageMode(0);
	}

	@Test
	public void clearingMeasuresFirstAndDeletesOnlyAfterOk() throws Exception {
		// One file directly under /temp is to be cleared, and one under /temp/colorscheme is to
		// survive. The junk file holds 100 bytes, which gives the measured size a known floor.
		File junk = new File(BookFileUtils.resolvePath("/temp/junk.tmp"));
		File kept = new File(BookFileUtils.resolvePath("/temp/colorscheme/thumb.png"));
		kept.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[100]);
		out.close();
		new FileOutputStream(kept).close();

		SettingOther other = Robolectric.buildActivity(SettingOther.class).setup().get();
		// The clear button only measures: the junk file still exists, and the static cacheSize
		// already holds at least its 100 bytes when the confirmation screen is started.
		other.findViewById(R.id.btn_clear_cache).performClick();
		assertTrue(junk.exists());
		assertTrue(ClearCacheActivity.cacheSize >= 100);
		Intent intent = shadowOf(other).getNextStartedActivity();
		assertEquals(ClearCacheActivity.class.getName(), intent.getComponent().getClassName());

		// The recorded intent is passed on, so the confirmation screen starts exactly as the click
		// would have started it.
		ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class, intent).setup().get();
		clear.findViewById(R.id.btn_clear_ok).performClick();
		// Deletion finishes some time after the click, so await runs the looper until the screen
		// finishes, for up to about ten seconds.
		assertTrue(SettingsTestSupport.await(() -> clear.isFinishing()));
		assertFalse(junk.exists());
		assertTrue(kept.exists());
	}
}
