/*
 * Schedules the repeating soft_update broadcast, which first fires one interval from now.
 */
package com.nd.android.pandareader.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.IntervalSettings;

public final class SoftUpdateAlarm {
		
	public static long getUpdateInterval() {
		// Defaults to 4 hours, which is 14,400,000 ms, unless IntervalSettings has a custom
		// soft-update interval.
		long interval = (long) (4 * 60 * 60 * 1000);
		if (IntervalSettings.getInstance().hasCustomInterval()) {
			interval = IntervalSettings.getInstance().getSoftUpdateInterval();
		}
		return interval;
	}
	
	public static void scheduleUpdate(BaseActivity activity, int notShowDialog) {
		AlarmManager  mAlarmManager = (AlarmManager)  activity.getSystemService(Context.ALARM_SERVICE);//闹钟服务
		Intent intent = new Intent("soft_update");
		intent.putExtra("type", notShowDialog);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and request code 0,
		// so the type extra from this call is the one delivered.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getBaseContext(), 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long interval = getUpdateInterval();
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + interval, interval, pendingIntent);
	}
}
