package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeAlarmTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
	}

	@Test
	public void pushRepeatsAtTheStoredIntervalInHours() {
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("PushTimeInterval", 2).commit();
		PushAlarmScheduler.scheduleNextPush();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
	}

	@Test
	public void comeBackReminderIsShownAndCancelledOnResume() {
		Intent intent = new Intent("com.nd.android.pandareader.RepeatNotificationReceiver.RepeatNotification");
		intent.putExtra("notification_flag", 1);
		new RepeatNotificationReceiver().onReceive(context, intent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1236));
		RepeatNotificationCanceller.cancelRepeatNotification();
		assertEquals(null, shadowOf(nm).getNotification(1236));
	}
}
