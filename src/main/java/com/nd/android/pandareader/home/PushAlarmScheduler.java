/*
 * Re-arms the repeating push-check alarm. It cancels any alarm set for the push broadcast, then
 * sets a wake-up alarm that first fires one interval from now and repeats at that interval.
 */
package com.nd.android.pandareader.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.IntervalSettings;

public final class PushAlarmScheduler {
	
	public static void scheduleNextPush() {
		Intent intent = new Intent("com.nd.android.pandareader.PushNotificationReceiver.PushNotification");
		intent.putExtra("push_notification_flag", 0);
		PendingIntent pi = PendingIntent.getBroadcast(
				ApplicationInit.appContext,
				0 , intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
				
		AlarmManager am = (AlarmManager) ApplicationInit.appContext
				.getSystemService(Context.ALARM_SERVICE);
				
		// Both PendingIntents share the action and request code 0, and extras are not compared
		// when intents are matched, so this cancels whichever alarm was set before.
		am.cancel(pi);
						
		SharedPreferences sp = ApplicationInit.appContext
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
								
		// Hours are read from the setting preferences with a default of 4, which gives 4 × 60 × 60
		// × 1000 = 14,400,000 ms; PushDataTask stores this value. The product is computed in int,
		// which holds values up to 596 hours.
		long interval = (long) (sp.getInt("PushTimeInterval", 4) * 60 * 60 * 1000);
		// A custom interval from IntervalSettings replaces it unchanged.
		if (IntervalSettings.getInstance().hasCustomInterval()) {
			interval = IntervalSettings.getInstance().getPushInterval();
		}
		intent = new Intent("com.nd.android.pandareader.PushNotificationReceiver.PushNotification");
		// Flag 1 makes PushNotificationReceiver fetch push data; the cancel intent above carries
		// 0.
		intent.putExtra("push_notification_flag", 1);

		pi = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am = (AlarmManager) ApplicationInit.appContext
				.getSystemService(Context.ALARM_SERVICE);

		// 启动显示定时器
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ interval, interval, pi);
		return;
	}

}
