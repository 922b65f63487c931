package com.nd.android.pandareader.bookread.info;

import com.nd.android.pandareader.bookshelf.BookShelfManager;

/**
 * What is known of a shelf entry for a book being downloaded (an .ndl file): its title from the
 * shelf's records.
 */
public final class BookInfoLoader {
	private BookInfoLoader() {
	}

	/** Whether path names an entry this loader reads: an .ndl file. */
	public static boolean isSupported(String path) {
		return path != null && path.toLowerCase().endsWith(".ndl");
	}

	/** The entry's book, or null when the shelf has no title for it. */
	public static BookInfo load(String path) {
		String title = BookShelfManager.getTitle(path);
		if (title == null || title.length() == 0) {
			return null;
		}
		BookInfo info = new BookInfo();
		info.setName(title);
		info.setUrl(path);
		return info;
	}
}
