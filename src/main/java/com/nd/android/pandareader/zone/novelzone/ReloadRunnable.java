package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Reloads the purchased chapter list and notifies the download handler.
 */
final class ReloadRunnable implements Runnable {

	final ROChapterActivity activity;

	ReloadRunnable(ROChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refreshes the purchased chapters list and notifies download listeners.
	 */
	public final void run() {
		try {
			// Message 0 is sent only after the purchased list has been reloaded. Any exception is
			// logged, and then no message goes out.
			activity.getPurchasedChapters();
			if (activity.downloadHandler != null) {
				activity.downloadHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}
}
