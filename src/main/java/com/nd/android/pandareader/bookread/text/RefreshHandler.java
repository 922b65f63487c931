/*
 * Every message it receives, whatever its what code, makes the activity exit through requestExit.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	final TextViewerActivity activity;
	RefreshHandler(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.requestExit();
	}
}
