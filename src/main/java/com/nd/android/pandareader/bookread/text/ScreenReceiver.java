package com.nd.android.pandareader.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen and storage events: when the screen goes off, auto page turning stops and the position
 * is kept; when storage comes back, the page is drawn again from the file.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final TextViewerActivity activity;

	ScreenReceiver(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			activity.stopAutoTurn(false);
			if (activity.textDraw != null) {
				activity.textDraw.saveState();
			}
		} else if (activity.textDraw != null) {
			activity.textDraw.reload();
		}
	}
}
