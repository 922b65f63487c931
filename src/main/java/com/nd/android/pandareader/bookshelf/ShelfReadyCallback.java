package com.nd.android.pandareader.bookshelf;

/**
 * Runs once the activity stack is ready after a resume: the shelf's deferred start work (message
 * 9999) goes ahead.
 */
final class ShelfReadyCallback implements Runnable {
	private final BookShelfActivity activity;

	ShelfReadyCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.mainHandler.removeMessages(9999);
		activity.mainHandler.sendEmptyMessage(9999);
	}
}
