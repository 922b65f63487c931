package com.nd.android.pandareader.bookshelf;

/**
 * A book as a list names it: its file name and a line of information about the file.
 */
public final class ShelfItem {
	public String name;
	public String info;
}
