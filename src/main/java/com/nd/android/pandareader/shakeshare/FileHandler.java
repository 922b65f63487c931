package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;

/**
 * Takes the file service's answer to the files picked (obj, null when it failed) to the page.
 */
final class FileHandler extends Handler {
	final ShakeShareActivity activity;

	FileHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.hideWaiting();
		ShakeShareActivity.parseShareResult(activity, (Document) msg.obj);
	}
}
