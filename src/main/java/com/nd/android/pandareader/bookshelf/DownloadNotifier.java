/*
 * Each service callback becomes one DownloadHandler message, so the shelf is only touched on the
 * main thread. Start, pause and fail send MSG_STATE with 0, 1 or 5; progress sends MSG_PROGRESS
 * with the percent; cancel and complete send MSG_DONE. Size, speed and attach events are dropped.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.IBinder;

import com.nd.android.pandareader.download.DownloadStateListener;

/**
 * Hears DownloadManagerService and hands each event to the shelf's DownloadHandler on the main
 * thread: the download key goes as the message object, the new state or percentage as arg1.
 */
final class DownloadNotifier implements DownloadStateListener {
	private final BookShelfActivity activity;

	DownloadNotifier(BookShelfActivity activity) {
		this.activity = activity;
	}

	private void post(int what, String key, int value) {
		// The title travels as obj and DownloadHandler matches it against DownloadData keys; value
		// goes in arg1 and arg2 stays 0.
		activity.downloadHandler.obtainMessage(what, value, 0, key).sendToTarget();
	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void onAttach() {
	}

	@Override
	public final void onStart(int type, String title) {
		post(DownloadHandler.MSG_STATE, title, 0);
	}

	@Override
	public final void onProgress(int type, String title, int percent) {
		post(DownloadHandler.MSG_PROGRESS, title, percent);
	}

	@Override
	public final void onSize(int type, String title, long totalSize) {
	}

	@Override
	public final void onSpeed(int type, String title, long speed, long lessTime) {
	}

	@Override
	public final void onPause(int type, String title) {
		post(DownloadHandler.MSG_STATE, title, 1);
	}

	@Override
	public final void onCancel(int type, String title) {
		post(DownloadHandler.MSG_DONE, title, 0);
	}

	@Override
	public final void onFail(int type, String title) {
		post(DownloadHandler.MSG_STATE, title, 5);
	}

	@Override
	public final void onComplete(int type, String title) {
		post(DownloadHandler.MSG_DONE, title, 100);
	}
}
