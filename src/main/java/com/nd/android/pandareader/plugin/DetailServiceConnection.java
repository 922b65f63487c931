/*
 * Hands the bound download service to the detail screen and registers the screen's
 * downloadCallback on it, so plug-in download events reach that screen.
 */
package com.nd.android.pandareader.plugin;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Once the download service is bound, the detail screen listens to its downloads.
 */
final class DetailServiceConnection extends DownloadServiceConnection {
	private final PlugInDetailActivity activity;

	DetailServiceConnection(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected() {
		super.onServiceConnected();
		try {
			activity.download = getService();
			activity.download.registerListener(activity.downloadCallback);
		} catch (RemoteException e) {
			// A failure is only logged; the screen then receives no download events.
			Logger.error(e);
		}
	}
}
