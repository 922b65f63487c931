package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * What 0: the page moved, so the status bar shows the new percent.
 */
final class ParseHandler extends Handler {
	final TextViewerActivity activity;

	ParseHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0 && activity.textDraw != null && activity.statePanel != null) {
			activity.statePanel.setProgress(activity.textDraw.getPercent() / 100f);
			activity.statePanel.invalidate();
		}
	}
}
