/*
 * Broadcast receiver for the result of an outgoing SMS. On RESULT_OK it schedules handler message
 * 5 after 20 seconds, and SmsReceiver cancels that message when the reply arrives. Any other
 * result code stores the send-failure text in the activity's description and shows dialog 8.
 */
package com.nd.android.pandareader.payment.space;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nd.android.pandareader_rmjdmm.R;

final class SmsSendResultReceiver extends BroadcastReceiver {
	private final LittlePayActivity activity;

	private SmsSendResultReceiver(LittlePayActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {

		switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.i("IHOME", "send successful");
				// 加入延时检测,20秒钟无消息则超时
				activity.handler.sendEmptyMessageDelayed(5, 20000);
				break;
			default:
				activity.description = activity.getString(R.string.pay_dialog_sendfail);
				activity.showDialog(8);
		}
	}

	SmsSendResultReceiver(LittlePayActivity activity, byte byte0) {
		this(activity);
	}
}
