package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;

/**
 * Messages for the page from other threads: 0 shows obj as a toast, 1 shows the error page.
 */
final class MessageHandler extends Handler {
	final ShakeShareActivity activity;

	MessageHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj != null) {
			ToastUtil.show(String.valueOf(msg.obj));
		} else if (msg.what == 1) {
			ShakeShareActivity.showErrorPage(activity);
		}
	}
}
