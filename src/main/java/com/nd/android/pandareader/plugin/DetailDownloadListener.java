package com.nd.android.pandareader.plugin;

import android.os.IBinder;
import android.os.Message;

import com.nd.android.pandareader.download.DownloadStateListener;

/**
 * Follows the plug-in download (type 14, titled with the plug-in's name): progress goes to the
 * bar (1500); when it is complete the install runs again and now finds the file (1400); a
 * failure or cancel shows the state again (1300).
 */
final class DetailDownloadListener implements DownloadStateListener {
	final PlugInDetailActivity activity;

	DetailDownloadListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	private boolean isMine(int type, String title) {
		return type == 14 && activity.plugIn != null && activity.plugIn.getName() != null
				&& activity.plugIn.getName().equals(title);
	}

	@Override
	public void onStart(int type, String title) {
	}

	@Override
	public void onProgress(int type, String title, int percent) {
		if (isMine(type, title)) {
			Message.obtain(activity.handler, 1500, percent, 0).sendToTarget();
		}
	}

	@Override
	public void onComplete(int type, String title) {
		if (isMine(type, title)) {
			activity.handler.sendEmptyMessage(1400);
		}
	}

	@Override
	public void onCancel(int type, String title) {
		if (isMine(type, title)) {
			activity.handler.sendEmptyMessage(1300);
		}
	}

	@Override
	public void onFail(int type, String title) {
		if (isMine(type, title)) {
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
