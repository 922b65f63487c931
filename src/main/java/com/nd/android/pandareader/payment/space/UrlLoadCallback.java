/*
 * Download callback for UrlLoadRunnable that forwards the outcome to the activity's handler under
 * the runnable's messageWhat. Success posts the DOM Document as the message object, while errors
 * post the exception message String. The handler therefore has to check the object's type to tell
 * them apart.
 */
package com.nd.android.pandareader.payment.space;

import android.os.Message;

import com.nd.android.pandareader.download.DownloadCallback;

import org.w3c.dom.Document;

final class UrlLoadCallback extends DownloadCallback {

	UrlLoadCallback(UrlLoadRunnable task) {
		this.task = task;
	}

	final UrlLoadRunnable task;

	@Override
	public final void onError(int resultCode, Exception ex) {
		Message message = task.activity.handler.obtainMessage(task.messageWhat, ex.getMessage());
		task.activity.handler.sendMessage(message);
	}

	@Override
	public final void onComplete(Object obj, String msg) {
		Document doc = (Document) obj;
		Message message = task.activity.handler.obtainMessage(task.messageWhat, doc);
		task.activity.handler.sendMessage(message);
	}

}
