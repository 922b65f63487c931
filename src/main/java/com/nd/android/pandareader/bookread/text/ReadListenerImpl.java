package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.autoread.ReadListener;

/**
 * While the book is read aloud the reader counts as listening: the notification shows, keys and
 * touches belong to the reading panel, and the page view knows it runs.
 */
final class ReadListenerImpl extends ReadListener {
	final TextViewerActivity activity;

	ReadListenerImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReadStarted() {
		activity.autoPlaying = true;
		if (activity.textDraw != null) {
			activity.textDraw.setRunning(true);
		}
		activity.showListeningNotification();
	}

	@Override
	public final void onReadStopped() {
		activity.autoPlaying = false;
		if (activity.textDraw != null) {
			activity.textDraw.setRunning(false);
		}
		activity.cancelNotification();
		activity.exitFullScreen();
	}
}
