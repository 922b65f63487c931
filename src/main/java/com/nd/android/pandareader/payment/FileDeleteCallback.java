package com.nd.android.pandareader.payment;

import java.io.File;
import java.io.FileFilter;

/**
 * Deletes the whole old copy of a book that was bought again: every file under it is accepted.
 */
final class FileDeleteCallback implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return true;
	}
}
