package com.nd.android.pandareader.bookshelf;

/**
 * One change of the shelf as a sync reports it: the item's path relative to the storage root,
 * the id of its online book, its state, and the action (1 removes the item's record, anything
 * else stores it).
 */
public final class ScanItem {
	public static final int ACTION_UPDATE = 0;
	public static final int ACTION_DELETE = 1;

	public String relativePath;
	public String bookId;
	public ItemState state;
	public int action;

	public ScanItem(String relativePath, String bookId, ItemState state, int action) {
		this.relativePath = relativePath;
		this.bookId = bookId;
		this.state = state;
		this.action = action;
	}
}
