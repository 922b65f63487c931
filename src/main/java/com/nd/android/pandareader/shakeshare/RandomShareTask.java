package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;

import java.util.List;

/**
 * Asks the file service (action=random) for count books shared near the current location; the
 * shake handler shows them.
 */
final class RandomShareTask extends Thread {
	final ShakeShareActivity activity;
	private final int count;

	RandomShareTask(ShakeShareActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public final void run() {
		activity.isRequesting = true;
		String url = ShakeShareActivity.buildFileServiceUrl(count) + "&action=random";
		List books = ShareLoadTask.parseBooks(DownloadManager.getInstance(DownloadType.get).getDocument(url));
		activity.shakeHandler.sendMessage(activity.shakeHandler.obtainMessage(0, books));
	}
}
