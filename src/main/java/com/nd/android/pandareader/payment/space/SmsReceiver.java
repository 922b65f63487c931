/*
 * Broadcast receiver that inspects incoming SMS messages on behalf of the owning activity. A
 * message whose sender equals the activity's toPhone cancels the pending handler message 5 and is
 * passed to the activity's static reply handler. Any text after the activity's split marker is
 * also passed on separately, and then onPaySuccess is called.
 */
package com.nd.android.pandareader.payment.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

final class SmsReceiver extends BroadcastReceiver {
	private final LittlePayActivity activity;

	private SmsReceiver(LittlePayActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!action.equals("android.provider.Telephony.SMS_RECEIVED")) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		Object pdus[] = (Object[]) bundle.get("pdus");
		for (int i = 0; i < pdus.length; i++) {
			int pos;
			byte pdu[] = (byte[]) pdus[i];
			SmsMessage sms = SmsMessage.createFromPdu(pdu);
			String from = sms.getOriginatingAddress();
			String body = sms.getMessageBody();
			// The marker position is found before the sender check and is -1 when the body does
			// not contain split.
			pos = body.indexOf(activity.split);
			Log.i("IHOME", from + "====" + body);
			if (activity.toPhone.equals(from)) {
				// Cancels the 20-second message 5 that SmsSendResultReceiver schedules after a
				// successful send.
				activity.handler.removeMessages(5);
				LittlePayActivity.handleReplySms(activity, context, sms);
				if (pos != -1) {
					// Keeps only the text after the marker; with split "#" and body "OK#123", pos
					// is 2 and the content becomes "123".
					body = body.substring(pos + activity.split.length());
					Log.i("IHOME", from + "====" + body);
					LittlePayActivity.handleReplyContent(from, body, null);
				}

				// Called for every PDU from toPhone, whether or not the marker was found, so a
				// broadcast holding two such PDUs calls it twice.
				activity.onPaySuccess();
			}
		}
		return;

	}

	/**
	 * Package-visible constructor that delegates to the private one.
	 */
	SmsReceiver(LittlePayActivity activity, byte byte0) {
		this(activity);
	}
}
