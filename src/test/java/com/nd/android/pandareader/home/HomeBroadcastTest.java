/*
 * Starts a stub server and sets its URL in a system property before each test. Each test then
 * fires an alarm's PendingIntent by hand and waits for what the receiver does once it has asked
 * the server. The push test waits for a notification and the message id that gets stored. The link
 * test waits for a page to open on the tap, and the soft-update test waits for a dialog activity
 * to start.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.AboutActivity;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import stubserver.StubServer;

/** The alarms' broadcasts reach their receivers, which ask the server and tell the user. */
@RunWith(RobolectricTestRunner.class)
public class HomeBroadcastTest {
	private Context context;

	@Before
	public void setUp() {
		// The server property is set first, before any code under test reads the server address.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
	}

	/**
	 * Tries up to 200 times with 25 ms between tries, idling the main looper each time, so it
	 * waits about 5 s at most. It returns null if the value never arrives, and the assertNotNull
	 * after each call then fails.
	 */
	private static <T> T waitFor(Supplier<T> what) throws Exception {
		T value = null;
		for (int i = 0; i < 200 && value == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			value = what.get();
		}
		return value;
	}

	@Test
	public void thePushAlarmShowsTheMessageAfterTheLastShown() throws Exception {
		PushAlarmScheduler.scheduleNextPush();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The push alarm's broadcast is sent by hand, and the receiver asks the stub server for a
		// message.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = waitFor(() -> shadowOf(nm).size() > 0 ? shadowOf(nm).getAllNotifications().get(0) : null);
		assertNotNull(shown);
		assertEquals("Welcome", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// Nothing is stored before this test, so message 1 is the first to show. Its id is then
		// saved as PushMessageId.
		assertEquals(1, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("PushMessageId", -1));
	}

	@Test
	public void aPushWithALinkOpensItsPageOnlyWhenTapped() throws Exception {
		// PushMessageId is set to 1, so the message after 1 is shown, and that message carries a
		// link.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("PushMessageId", 1).commit();
		PushAlarmScheduler.scheduleNextPush();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = waitFor(() -> shadowOf(nm).size() > 0 ? shadowOf(nm).getAllNotifications().get(0) : null);
		assertNotNull(shown);
		// Showing the notification opens nothing. The page opens only from the notification's
		// contentIntent.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowInfoBrowserActivity.class.getName(), opened.getComponent().getClassName());
		// The link is opened in ShowInfoBrowserActivity, with the detail page of book 1001 as the
		// URL.
		assertTrue(opened.getStringExtra("code_visit_url").endsWith("Book/Detail.aspx?id=1001"));
	}

	@Test
	public void theSoftUpdateAlarmOffersTheNewVersion() throws Exception {
		// Both flags are set before the About screen is built, which is then passed to
		// scheduleUpdate.
		ApplicationInit.syncEnabled = false;
		ApplicationInit.autoLoginEnabled = true;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		SoftUpdateAlarm.scheduleUpdate(about, 0);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		// The receiver's prompt is a started activity, so the wait looks at the application's
		// queue of started activities.
		Intent prompt = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNotNull(prompt);
		assertEquals(ZineDialogActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt carries the URL of the new version as its lastVersionUrl extra.
		assertNotNull(prompt.getStringExtra("lastVersionUrl"));
	}
}
