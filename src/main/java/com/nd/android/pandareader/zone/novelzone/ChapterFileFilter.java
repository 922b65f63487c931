package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

final class ChapterFileFilter implements FileFilter {
	final DeleteChapterRunnable owner;
	private final String namePrefix;
	private final String altPrefix;

	ChapterFileFilter(
			DeleteChapterRunnable deletechapterrunnable,
			String s, String s1) {
		owner = deletechapterrunnable;
		namePrefix = s;
		altPrefix = s1;
	}

	/**
	 * Rejects names equal to NDE or info, names starting with a non-empty namePrefix or altPrefix,
	 * and empty names. Directories bypass the info and altPrefix checks.
	 */
	public final boolean accept(File file) {
		boolean flag = false;
		String name = file.getName();
		if (name.equals("NDE"))
			;
		else if (!TextUtils.isEmpty(namePrefix) && name.startsWith(namePrefix))
			;
		else if (TextUtils.isEmpty(name))
			;
		else if (file.isDirectory()
				|| !name.equals("info")
				&& (TextUtils.isEmpty(altPrefix) || !name
						.startsWith(altPrefix)))
			flag = true;
		return flag;
	}
}
