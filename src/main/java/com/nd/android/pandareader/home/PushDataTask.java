/*
 * Fetches the next push message in the background and, on success, posts it as a notification and
 * records its id and check interval. doInBackground passes the last stored message id, or -1 when
 * there is none, to NdDataHelper. onPostExecute runs on the main thread and acts only when the
 * result state is 10000. PushAlarmScheduler reads the stored PushTimeInterval as hours.
 */
package com.nd.android.pandareader.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPushData;

public final class PushDataTask extends AsyncTask {

	private Context context;

	public PushDataTask(Context context) {

		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {

		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		int id = sp.getInt("PushMessageId", -1);

		return NdDataHelper.getPushData(id);
	}

	@Override
	protected final void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {

		// A null result, or any state other than 10000, leaves both the notifications and the
		// preferences untouched.
		NdPushData pushData = (NdPushData) result;

		super.onPostExecute(pushData);
		if (pushData != null && pushData.resultState == 10000) {

			NotificationManager mNm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.icon,
					pushData.title, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = null;
			// A url opens ShowInfoBrowserActivity at that url in a new task; otherwise the intent
			// starts Pandareader as a launcher tap would.
			if (!TextUtils.isEmpty(pushData.url))
			{
				intent = new Intent(context, ShowInfoBrowserActivity.class);
				intent.putExtra("code_visit_url", pushData.url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(
						context.getPackageName(),
						"com.nd.android.pandareader.home.Pandareader"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			}

			// A tap opens the url, or the home screen when no url is given.
			PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(context, Integer.parseInt(pushData.id),
					intent, PendingIntent.FLAG_IMMUTABLE);

			// The notification shows the title and content and is dismissed when tapped. Its tap
			// target uses the message id as request code, so each message keeps its own.
			notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(pushData.title)
					.setContentTitle(pushData.title).setContentText(pushData.content)
					.setContentIntent(contentIntent).setAutoCancel(true).build();

			// The notification id is the message id plus 1236; for example, id 7 gives 7243, so a
			// message with a different id does not replace an earlier one.
			mNm.notify(Integer.parseInt(pushData.id) + 1236, notification);

			SharedPreferences sp = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("PushMessageId", Integer.parseInt(pushData.id));
			// A non-numeric interval throws here, after the notification is shown but before the
			// commit, so neither value is saved.
			edit.putInt("PushTimeInterval",
					Integer.parseInt(pushData.timeInterval));
			edit.commit();
		}
	}

	@Override
	protected final void onPreExecute() {

		super.onPreExecute();
	}

}
