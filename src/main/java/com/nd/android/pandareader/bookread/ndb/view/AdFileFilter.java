package com.nd.android.pandareader.bookread.ndb.view;

import java.io.File;
import java.io.FileFilter;

/**
 * The files of an unpacked ad package: plain files, no folders and no hidden files.
 */
public final class AdFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.isFile() && !file.getName().startsWith(".");
	}
}
