package com.nd.android.pandareader.bookread.text;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the reader to the SmartSplitChapter service: once bound, the reader's split callback
 * is registered and the split of the open chapter starts.
 */
final class ReaderServiceConnection implements ServiceConnection {
	final TextViewerActivity activity;

	ReaderServiceConnection(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		if (service instanceof SplitBinder) {
			activity.chapterService = (SplitBinder) service;
			activity.chapterService.setCallback(activity.readerListener);
			activity.chapterService.start();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.chapterService = null;
	}
}
