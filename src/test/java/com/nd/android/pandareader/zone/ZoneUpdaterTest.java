/*
 * Points the server URL property at the stub server, starts Pandareader once and destroys it, then
 * starts it again. The second start is polled for a started ZineDialogActivity, and the dialog
 * text must be the content the test name calls the first item of the update list.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.StartProgram;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.home.Pandareader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/** The zone configuration and update check that a later start of the program makes. */
@RunWith(RobolectricTestRunner.class)
public class ZoneUpdaterTest {

	@Test
	public void aLaterStartOffersTheFirstItemOfTheUpdateList() throws Exception {
		// Set before any activity is built, so both starts talk to the stub server.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		StartProgram.disableSandboxFlags();
		Intent launch = new Intent(Intent.ACTION_MAIN);
		ActivityController<Pandareader> first = Robolectric.buildActivity(Pandareader.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		first.pause().stop().destroy(); // the program is closed, then started again
		ActivityController<Pandareader> second = Robolectric.buildActivity(Pandareader.class, launch).setup();
		Intent prompt = null;
		// At most 400 rounds, each sleeping 25 ms and idling 100 ms; each round takes the next
		// started intent off the queue, so intents for other activities are dropped as it goes.
		for (int i = 0; i < 400 && prompt == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && ZineDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
				prompt = started;
			}
		}
		// Closed before the checks, so a failed check does not leave the second home screen open.
		second.pause().stop().destroy();
		assertNotNull(prompt);
		assertEquals("Two new books arrived in the shop this week.", prompt.getStringExtra("dialogContent"));
	}
}
