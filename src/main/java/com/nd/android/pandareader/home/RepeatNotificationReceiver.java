/*
 * Posts the local reminder notification when the repeat broadcast carries a non-zero flag. The
 * notification uses a custom layout with the app icon and reminder text, is cancelled when tapped,
 * and opens Pandareader as a launcher tap would. Any earlier reminder under id 1236 is removed
 * before the new one is posted.
 */
package com.nd.android.pandareader.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nd.android.pandareader_rmjdmm.R;

public class RepeatNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int bFlag = intent.getIntExtra("notification_flag", 0);

		if (bFlag != 0) {

			NotificationManager mNm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNm.cancel(1236);

			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = context
					.getString(R.string.local_notification_text);
			// FLAG_INSISTENT repeats the notification sound until the notification is cancelled or
			// the notification shade is opened.
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_INSISTENT;

			RemoteViews v = new RemoteViews(context.getPackageName(),
					R.layout.local_notification_layout);
			v.setImageViewResource(R.id.image, R.drawable.icon);
			v.setTextViewText(R.id.text, context
					.getString(R.string.local_notification_text).toString());
			notification.contentView = v;

			Intent notifyintent = new Intent(Intent.ACTION_MAIN);
			notifyintent.addCategory(Intent.CATEGORY_LAUNCHER);
			notifyintent
					.setComponent(new ComponentName(
							context.getPackageName(),
							"com.nd.android.pandareader.home.Pandareader"));
			notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Uses request code 0 and an immutable PendingIntent; id 1236 below is the id
			// RepeatNotificationCanceller removes.
			notification.contentIntent = PendingIntent
					.getActivity(context, 0, notifyintent, PendingIntent.FLAG_IMMUTABLE);

			mNm.notify(1236, notification);
		}
	}

}
