package com.nd.android.pandareader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The reader's brightness panel: plus raises the stored level by 10 and the panel hides 3 s later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrightnessControllerTest {

	@Test
	public void plusRaisesTheStoredLevelAndThePanelHidesAfterThreeSeconds() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		BrightnessController panel = BrightnessController.create(activity, frame);
		panel.show();
		assertTrue(panel.isShowing());
		int before = panel.getCurrentBrightness();
		frame.findViewById(R.id.btn_maxish_brightness).performClick();
		assertEquals(Math.min(255, before + 10), panel.getCurrentBrightness());
		assertEquals(panel.getCurrentBrightness(), panel.seekBar.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(panel.isShowing());
	}
}
