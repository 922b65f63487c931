/*
 * Keeps the activity's downloadService, and the list adapter's copy of it, in step with the
 * binding: both are set on connect and cleared on disconnect, so callers must expect null.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.ComponentName;
import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * The shelf's binding to DownloadManagerService: once bound, the shelf can pause and resume its
 * downloads and hears how they go.
 */
final class DownloadConnectionListener extends DownloadServiceConnection {
	private final BookShelfActivity activity;

	DownloadConnectionListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected() {
		activity.downloadService = getService();
		// getService may return null; then nothing is registered and the shelf stays as if
		// unbound.
		if (activity.downloadService == null) {
			return;
		}
		if (activity.listAdapter != null) {
			activity.listAdapter.setDownloadService(activity.downloadService);
		}
		try {
			// Registering downloadNotifier is what routes the service's events into
			// DownloadHandler; a remote failure is only logged.
			activity.downloadService.registerListener(activity.downloadNotifier);
		} catch (RemoteException e) {
			Logger.error(e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		super.onServiceDisconnected(name);
		activity.downloadService = null;
		if (activity.listAdapter != null) {
			activity.listAdapter.setDownloadService(null);
		}
	}
}
