/*
 * Dialog button listener that reads the typed code and has the activity build a URL from it. It
 * then posts handler message 6 whose object is an Object array holding that URL and the integer 4.
 */
package com.nd.android.pandareader.payment.space;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

final class SubmitCodeClickListener implements DialogInterface.OnClickListener {
	private final LittlePayActivity activity;
	private final EditText input;

	SubmitCodeClickListener(LittlePayActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Message msg = activity.handler.obtainMessage(6, new Object[] { activity.buildPasswordUrl(input.getText().toString()), 4 });
		activity.handler.sendMessage(msg);
	}
}
