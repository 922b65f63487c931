package com.nd.android.pandareader.plugin;

import android.os.IBinder;
import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadStateListener;

/**
 * Follows the plug-in download (type 14; the service names it by its key, the store tells its
 * address): progress goes to the bar (1500); when it is complete the downloaded file is installed
 * (1600); a failure or cancel shows the state again (1300).
 */
final class DetailDownloadListener implements DownloadStateListener {
	final PlugInDetailActivity activity;

	DetailDownloadListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	/** The stored download named key when it is this plug-in's, else null. */
	private DownloadData find(int type, String key) {
		if (type != 14 || key == null || activity.plugIn == null || activity.plugIn.getDownloadUrl() == null) {
			return null;
		}
		for (Object o : MagazineStore.getAllDownloads(activity)) {
			DownloadData data = (DownloadData) o;
			if (key.equals(data.getKey()) && activity.plugIn.getDownloadUrl().equals(data.getUrl())) {
				return data;
			}
		}
		return null;
	}

	@Override
	public void onStart(int type, String title) {
	}

	@Override
	public void onProgress(int type, String title, int percent) {
		if (find(type, title) != null) {
			Message.obtain(activity.handler, 1500, percent, 0).sendToTarget();
		}
	}

	@Override
	public void onComplete(int type, String title) {
		DownloadData data = find(type, title);
		if (data != null) {
			Message.obtain(activity.handler, 1600, data).sendToTarget();
		}
	}

	@Override
	public void onCancel(int type, String title) {
		if (find(type, title) != null) {
			activity.handler.sendEmptyMessage(1300);
		}
	}

	@Override
	public void onFail(int type, String title) {
		if (find(type, title) != null) {
			activity.handler.sendEmptyMessage(1300);
		}
	}

	@Override
	public void onPause(int type, String title) {
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onSize(int type, String title, long totalSize) {
	}

	@Override
	public void onSpeed(int type, String title, long speed, long lessTime) {
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
