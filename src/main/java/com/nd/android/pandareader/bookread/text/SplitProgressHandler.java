package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Passes the split's progress to the bound client on the main thread.
 */
final class SplitProgressHandler extends Handler {
	final SmartSplitChapter service;

	SplitProgressHandler(SmartSplitChapter service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		service.setProgress(service.progress);
	}
}
