package com.nd.android.pandareader.bookshelf;

import java.io.File;

/**
 * Reads the shelf again after the shelf changed a file, keeping the page shown.
 */
final class FileChangeListener implements FileListener {
	private final BookShelfActivity activity;

	FileChangeListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFileChanged(File file) {
		activity.shelfHandler.sendEmptyMessage(ShelfMessageHandler.MSG_FILES_CHANGED);
	}
}
