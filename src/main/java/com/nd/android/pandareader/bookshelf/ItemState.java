package com.nd.android.pandareader.bookshelf;

/**
 * Whether a shelf item is new to the user (added and not opened yet) or not.
 */
public enum ItemState {
	NEW,
	NONE
}
