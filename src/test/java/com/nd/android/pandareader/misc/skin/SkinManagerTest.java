/*
 * Tests SkinManager against the skin shipped with the app. They cover its palette colour, name and
 * drawables, the fallback to the default skin when the stored skin name is empty, and what
 * recycling a screen's drawables leaves alone. Every test sets ApplicationInit.appContext to the
 * Robolectric application before loadSkins runs.
 */
package com.nd.android.pandareader.misc.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.nd.android.pandareader.ApplicationInit;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

	@Test
	public void theShippedSkinGivesItsPaletteAndDrawables() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		SkinManager.loadSkins();
		// The shipped skin's list_background entry must resolve to this exact ARGB value.
		assertEquals(0xFFF5EFE3, SkinManager.getPaletteColor("list_background"));
		assertEquals("Brown", SkinManager.getCurrentSkinName());
		assertNotNull(SkinManager.getDrawable("default_button_selector"));
	}

	@Test
	public void anEmptyCurrentSkinAfterTheSettingsAreReadAgainIsTheDefaultSkin() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		SkinManager.loadSkins();
		// Loading put "brown" in memory only; reading the settings again brings back the empty name.
		SettingManager.reloadSettings();
		// The reloaded setting is empty, yet the palette and name below must still come from the
		// default skin.
		assertEquals("", SettingManager.getInstance().getCurrentSkin());
		assertEquals(0xFFF5EFE3, SkinManager.getPaletteColor("list_background"));
		assertEquals("Brown", SkinManager.getCurrentSkinName());
	}

	@Test
	public void closingAScreenLeavesTheBitmapsOfTheAppsResourcesUsable() {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		SkinManager.loadSkins();
		assertNotNull(SkinManager.getDrawable("shelf_logo"));
		// what BaseActivity.onDestroy does
		SkinManager.recycleDrawables(context);
		// The app's own icon, fetched through the context's resources, must keep a usable bitmap
		// after recycleDrawables has run on that same context.
		assertFalse(((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap().isRecycled());
	}
}
