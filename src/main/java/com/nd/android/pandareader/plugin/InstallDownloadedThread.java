/*
 * Installs a completed plug-in download as the native library named after its package, or, when
 * the file is gone, just asks the screen to refresh its state (1300).
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.download.DownloadData;

import java.io.File;

/**
 * Installs a just-downloaded native library plug-in.
 */
final class InstallDownloadedThread extends Thread {
	final PlugInDetailActivity activity;
	final DownloadData data;

	InstallDownloadedThread(PlugInDetailActivity activity, DownloadData data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		File file = new File(data.getPath());
		if (file.exists() && file.isFile()) {
			// Calling run() does the copy on this same worker thread instead of starting another.
			new InstallLibraryThread(activity, file, System.mapLibraryName(activity.plugIn.getPackageName())).run();
		} else {
			activity.handler.sendEmptyMessage(1300);
		}
	}
}
