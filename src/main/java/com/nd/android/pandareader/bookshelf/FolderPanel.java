package com.nd.android.pandareader.bookshelf;

/**
 * The folder view of edit mode.
 */
interface FolderPanel {
	/** Closes the folder view, committing a title edit. */
	void hide();
}
