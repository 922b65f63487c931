package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the status bar when the minute, the time or the time zone changes, so its clock stays
 * current.
 */
final class TimeTickReceiver extends BroadcastReceiver {
	final StatePanelView panel;

	TimeTickReceiver(StatePanelView panel) {
		this.panel = panel;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		panel.invalidate();
	}
}
