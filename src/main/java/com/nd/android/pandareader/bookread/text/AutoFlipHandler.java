package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * The status bar's minute tick: the reading position is kept, so a crash or a kill loses at most
 * a minute of reading.
 */
final class AutoFlipHandler extends Handler {
	final TextViewerActivity activity;

	AutoFlipHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (activity.textDraw != null && activity.textDraw.isLoaded()) {
			activity.textDraw.saveState();
		}
	}
}
