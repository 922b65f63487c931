/*
 * Runnable that asks the shared GET download manager for a parsed document at a URL and reports
 * back through UrlLoadCallback. If starting the request throws, the exception message is posted
 * under the same messageWhat, so the handler sees the same shape as the callback's error path.
 */
package com.nd.android.pandareader.payment.space;

import android.os.Message;

import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;

final class UrlLoadRunnable implements Runnable {
	final LittlePayActivity activity;
	private String url;
	int messageWhat;

	public UrlLoadRunnable(LittlePayActivity activity, String url, int messageWhat) {
		this.activity = activity;
		this.url = url;
		this.messageWhat = messageWhat;
	}

	public final void run() {
		try {
			DownloadManager.getInstance(DownloadType.get).getDocument(url, new UrlLoadCallback(this));
		}
		catch (Exception e) {
			Message msg = activity.handler.obtainMessage(messageWhat, e.getMessage());
			activity.handler.sendMessage(msg);
			return;
		}
	}
}
