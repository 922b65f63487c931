package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * What BookShelfDragHelper needs from the shelf. Slot indexes count the cells of the page shown;
 * moveBook takes indexes into the whole shelf.
 */
interface BookShelfController {
	BookShelfTableLayout getTableLayout();

	/** Books on one page. */
	int getPageSize();

	/** The folder view, shown over the grid while a folder is open in edit mode. */
	View getFolderPanel();

	/** Whether the book in slot from can be dropped onto the item in slot to. */
	boolean canMerge(int from, int to);

	/** Drops the book in slot from onto the item in slot to: into it, or with it into a new folder. */
	void merge(int from, int to);

	void moveBook(int from, int to);

	/** A tap on a book (its shelf_book_view) in edit mode. */
	void onBookClick(View bookView);

	/** The book dragged last was pulled out of the open folder. */
	void onMovedOutOfFolder();
}
