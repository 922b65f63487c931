/*
 * Receives the push alarm broadcast and, when its flag is non-zero, starts PushDataTask; a missing
 * flag counts as 0, and any throwable is ignored.
 */
package com.nd.android.pandareader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int bFlag = intent.getIntExtra("push_notification_flag", 0);

		if (bFlag != 0) {
			// 通知
			try {

				new PushDataTask(context).execute("");

			} catch (Throwable e) {

			}
		}
	}

}
