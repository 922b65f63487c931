package com.nd.android.pandareader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.zone.UpdateCheckThread;

/**
 * Receives the repeating "soft_update" alarm (SoftUpdateAlarm) and, when checking is allowed,
 * asks the update service in the background; a newer version is offered with ZineDialogActivity.
 */
public final class SoftUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("soft_update".equals(intent.getAction()) && UpdateCheckThread.isUpdateCheckAllowed()) {
			new UpdateCheckThread().start();
		}
	}
}
