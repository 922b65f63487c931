/*
 * Stops the repeating local reminder by cancelling the alarm behind the repeat broadcast and
 * removing notification 1236, the one RepeatNotificationReceiver posts.
 */
package com.nd.android.pandareader.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;

public final class RepeatNotificationCanceller {

	public static void cancelRepeatNotification() {

		Intent intent = new Intent("com.nd.android.pandareader.RepeatNotificationReceiver.RepeatNotification");
		intent.putExtra("notification_flag", 0);
		PendingIntent pi = PendingIntent.getBroadcast(
				ApplicationInit.appContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) ApplicationInit.appContext
				.getSystemService(Context.ALARM_SERVICE);

		// Extras are ignored when PendingIntents are matched, so this one, with the same action
		// and request code 0, matches the scheduled alarm whatever flag that alarm carried.
		alarmManager.cancel(pi);

		NotificationManager mNm = (NotificationManager) ApplicationInit.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNm.cancel(1236);
	}

}
