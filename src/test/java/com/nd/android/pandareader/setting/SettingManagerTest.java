/*
 * Checks that SettingManager keeps a saved value across reloadSettings, drops an unsaved one, and
 * raises the settings version on each setter.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.android.pandareader.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The font-size dialog stores an index and saves it; the reader lays out with index + 15 after
 * the settings were read again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingManagerTest {

    @Test
    public void savedSettingSurvivesReloadAndUnsavedOneDoesNot() {
        // The manager reads through ApplicationInit.appContext, and the Config annotation runs a
        // plain Application, so the context is set by hand.
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
        SettingManager settings = SettingManager.getInstance();
        int before = settings.getSettingsVersion();

        settings.setFontSize(5);
        assertTrue(settings.getSettingsVersion() > before);
        SettingManager.saveSettings();
        // This unsaved value must be replaced by the reload, which reads back the saved 5.
        settings.setFontSize(1);
        SettingManager.reloadSettings();

        assertEquals(5, SettingManager.getInstance().getFontSize());
    }
}
