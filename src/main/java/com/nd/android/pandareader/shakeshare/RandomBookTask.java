package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;

import java.util.List;

/**
 * Fetches the books given away to a user who came to pick some (action=gift); the shake handler
 * shows them like the books of a shake.
 */
final class RandomBookTask extends Thread {
	final ShakeShareActivity activity;

	RandomBookTask(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.isRequesting = true;
		String url = ShakeShareActivity.buildFileServiceUrl(RandomHandler.BOOKS_PER_SHAKE) + "&action=gift";
		List books = ShareLoadTask.parseBooks(DownloadManager.getInstance(DownloadType.get).getDocument(url));
		activity.shakeHandler.sendMessage(activity.shakeHandler.obtainMessage(0, books));
	}
}
