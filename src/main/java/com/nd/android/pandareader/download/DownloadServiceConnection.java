package com.nd.android.pandareader.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection to DownloadManagerService. Once bound, getService() answers, then
 * onServiceConnected() and startDownload() run; subclasses override the one they need.
 */
public abstract class DownloadServiceConnection implements ServiceConnection {

	private FontDownloadTask service;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		service = (FontDownloadTask) binder;
		onServiceConnected();
		startDownload();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	/** Runs once the service is bound. */
	public void onServiceConnected() {
	}

	/** Runs after onServiceConnected(). */
	public void startDownload() {
	}

	/** The bound service, or null before the connection is made. */
	public final FontDownloadTask getService() {
		return service;
	}
}
