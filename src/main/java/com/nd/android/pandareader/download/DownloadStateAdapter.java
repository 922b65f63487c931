package com.nd.android.pandareader.download;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * A DownloadStateListener for screens: every event of the service is handed to onChanged on the
 * main thread, with the key of the download and, for progress, its percent (-1 otherwise).
 */
abstract class DownloadStateAdapter implements DownloadStateListener {

	private final Handler handler = new Handler(Looper.getMainLooper());

	abstract void onChanged(String key, int percent);

	private void post(final String key, final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onChanged(key, percent);
			}
		});
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onAttach() {
		post(null, -1);
	}

	@Override
	public void onStart(int type, String title) {
		post(title, -1);
	}

	@Override
	public void onProgress(int type, String title, int percent) {
		post(title, percent);
	}

	@Override
	public void onSize(int type, String title, long totalSize) {
	}

	@Override
	public void onSpeed(int type, String title, long speed, long lessTime) {
	}

	@Override
	public void onPause(int type, String title) {
		post(title, -1);
	}

	@Override
	public void onCancel(int type, String title) {
		post(title, -1);
	}

	@Override
	public void onFail(int type, String title) {
		post(title, -1);
	}

	@Override
	public void onComplete(int type, String title) {
		post(title, -1);
	}
}
