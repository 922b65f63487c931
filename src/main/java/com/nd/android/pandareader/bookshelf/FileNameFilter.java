package com.nd.android.pandareader.bookshelf;

import java.io.File;
import java.io.FileFilter;

/**
 * Inside a shelf folder: accepts what the shelf's filter shows (folders that are not excluded,
 * books of a listed type).
 */
final class FileNameFilter implements FileFilter {
	private final BookShelfActivity activity;

	FileNameFilter(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File file) {
		BookShelfActivity.initFileFilter(activity);
		return activity.fileFilter.classify(file) == DisplayResult.NeedDisplay;
	}
}
