/*
 * Checks the alarms that AlarmManager holds for the app through Robolectric's shadow. The push
 * alarm repeats at the number of hours stored in the "setting" preferences. Leaving the app sets a
 * three-day reminder whose broadcast shows notification 1236, and a resume cancels both the
 * notification and the alarm.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeAlarmTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The context is set before each test, ahead of the schedulers and the activity that use
		// it.
		ApplicationInit.appContext = context;
	}

	@Test
	public void pushRepeatsAtTheStoredIntervalInHours() {
		// With PushTimeInterval set to 2, the repeat is 2 × 60 × 60 × 1000 = 7,200,000 ms.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("PushTimeInterval", 2).commit();
		PushAlarmScheduler.scheduleNextPush();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
	}

	@Test
	public void leavingSetsTheComeBackReminderWhichAResumeCancels() throws Exception {
		ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
		screen.get().resetPreferences(); // the program is left, as its last screen's pause or finish does
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Three days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
		assertEquals(3 * 24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// The alarm's PendingIntent is sent by hand, and the looper is idled so that the receiver
		// runs and posts its notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1236));
		// The pause and the resume that follows remove notification 1236 and the scheduled alarm.
		screen.pause().resume();
		assertNull(shadowOf(nm).getNotification(1236));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}
}
