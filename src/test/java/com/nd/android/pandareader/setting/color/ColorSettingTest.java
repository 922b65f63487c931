/*
 * Clicks through the ColorSetting font tab. Three rows open choice dialogs, and the picked
 * position is stored in SettingManager. Two more rows start the font list for a result and the
 * colour picker. pickDialogItem taps a row and settles the looper before each check, and the After
 * hook restores the shared settings.
 */
package com.nd.android.pandareader.setting.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: the font tab sets size and spacing and opens the font list and the colour picker. */
@RunWith(RobolectricTestRunner.class)
public class ColorSettingTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Test
	public void sizeAndSpacingDialogsStoreTheirChoiceAndTheRowsOpenFontsAndColours() {
		ColorSetting setting = Robolectric.buildActivity(ColorSetting.class).setup().get();
		// Row 3 of the size dialog stores index 3, and the label shows 18, which is 3 + 15.
		setting.findViewById(R.id.font_prevtv_first_first).performClick();
		SettingsTestSupport.pickDialogItem(3);
		assertEquals(3, SettingManager.getInstance().getFontSize());
		assertEquals("18", ((TextView) setting.findViewById(R.id.font_size_label_show)).getText().toString());
		// The dialogs' labels say what is stored: size index + 15, line spacing position + 1.
		assertEquals("18", setting.getResources().getStringArray(R.array.font_size)[3]);

		setting.findViewById(R.id.font_prevtv_second_first).performClick();
		SettingsTestSupport.pickDialogItem(2);
		// Character spacing stores the row position itself: row 2 stores 2.
		assertEquals(2, SettingManager.getInstance().getCharSpacing());
		setting.findViewById(R.id.font_prevtv_second_second).performClick();
		SettingsTestSupport.pickDialogItem(4);
		// Line spacing stores the position plus 1: row 4 gives 5, which matches the dialog's label
		// for that row.
		assertEquals(5, SettingManager.getInstance().getLineSpacing());
		assertEquals("5", setting.getResources().getStringArray(R.array.v_spacing)[4]);

		ShadowActivity shadow = shadowOf(setting);
		setting.findViewById(R.id.button_font_style).performClick();
		// The font list is started for a result with request code 4001; the shadow hands back and
		// removes that recorded request.
		ShadowActivity.IntentForResult fonts = shadow.getNextStartedActivityForResult();
		assertEquals(TypefaceActivity.class.getName(), fonts.intent.getComponent().getClassName());
		assertEquals(4001, fonts.requestCode);
		setting.findViewById(R.id.layout_font_color).performClick();
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
		// Mode 0 asks the picker for the font colour, while the theme tab's custom night row
		// passes 1.
		assertEquals(0, picker.getIntExtra("mode_setting", -1));
	}
}
