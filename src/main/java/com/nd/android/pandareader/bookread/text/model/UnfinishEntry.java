package com.nd.android.pandareader.bookread.text.model;

import com.nd.android.pandareader.favorite.model.FavoriteRecord;

import java.io.File;

/**
 * One row of the unfinished-books list: a book from the reading history, or a file on the shelf
 * that was never opened. Exactly one of the two is set.
 */
public final class UnfinishEntry {
	public final FavoriteRecord record;
	public final File file;

	public UnfinishEntry(FavoriteRecord record, File file) {
		this.record = record;
		this.file = file;
	}

	/** The book file of the row. */
	public final String getPath() {
		return record != null ? record.getFilePath() : file.getAbsolutePath();
	}
}
