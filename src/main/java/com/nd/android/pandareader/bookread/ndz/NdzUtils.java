package com.nd.android.pandareader.bookread.ndz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An NDZ book is a zip of chapters: text chapters (.txt, .htm, .html) and picture chapters.
 */
public final class NdzUtils {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;

	private NdzUtils() {
	}

	/** 1 for a text chapter, 2 for a picture chapter, by the ending of its name. */
	public static int getChapterType(String bookPath, String chapterName) {
		String name = chapterName == null ? "" : chapterName.toLowerCase(Locale.ROOT);
		return name.endsWith(".txt") || name.endsWith(".htm") || name.endsWith(".html") ? TYPE_TEXT : TYPE_IMAGE;
	}

	/** The chapter entries of the book, in their order in the file. */
	public static List<String> listChapters(String bookPath) throws IOException {
		ArrayList<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(bookPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					names.add(entry.getName());
				}
			}
		} finally {
			zip.close();
		}
		return names;
	}
}
