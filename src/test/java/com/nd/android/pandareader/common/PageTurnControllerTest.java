/*
 * Checks that PageTurnController.changeSpeed moves the auto-scroll speed stored in SettingManager,
 * holds it between 0 and 100, and calls onSpeedChanged only when the value changes. Traced: 95 +
 * 10 clamps to 100 with one call. 100 + 10 stays at 100 with no call. 100 − 10 gives 90 with a
 * second call. 3 − 10 clamps to 0.
 */
package com.nd.android.pandareader.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The auto-scroll panel moves the stored speed in steps within its range and tells the reader
 * only when the speed changed, so the running scroll reads it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTurnControllerTest {

    @Test
    public void speedStaysInRangeAndOnlyAChangeIsAnnounced() {
        ApplicationInit.appContext = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageTurnController panel = PageTurnController.create(activity, new FrameLayout(activity));
        // A one-element array lets the anonymous listener count calls, since a local int could not
        // be changed from inside it.
        final int[] told = new int[1];
        panel.setListener(new PageTurnListener() {
            @Override
            public void onStop() {
            }

            @Override
            public void onSpeedChanged() {
                told[0]++;
            }
        });
        SettingManager settings = SettingManager.getInstance();
        // Starting at 95 makes the first step of 10 overshoot the top.
        settings.setAutoScrollSpeed(95);

        panel.changeSpeed(10);
        assertEquals(100, settings.getAutoScrollSpeed());
        panel.changeSpeed(10);
        assertEquals(100, settings.getAutoScrollSpeed());
        assertEquals(1, told[0]);
        panel.changeSpeed(-10);
        assertEquals(90, settings.getAutoScrollSpeed());
        assertEquals(2, told[0]);

        // Starting at 3 makes a step of 10 go below zero.
        settings.setAutoScrollSpeed(3);
        panel.changeSpeed(-10);
        assertEquals(0, settings.getAutoScrollSpeed());
    }
}
