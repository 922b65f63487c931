package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * What 3326, sent after a jump from the jump dialog or the progress bar: the new place goes into
 * the page history and the forward and back buttons follow.
 */
final class SeekHandlerImpl extends Handler {
	final TextViewerActivity activity;

	SeekHandlerImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 3326 && activity.textDraw != null) {
			ReadPosition position = new ReadPosition();
			TextViewerActivity.fillPosition(activity, position);
			activity.textDraw.getPageHistory().pushPage(position);
			TextViewerActivity.updateTurnButtons(activity);
		}
	}
}
