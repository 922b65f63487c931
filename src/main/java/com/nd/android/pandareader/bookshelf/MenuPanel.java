package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The panel of edit mode that renames a book.
 */
interface MenuPanel {
	/** Offers to rename the book of the cell (or its book view). */
	void show(View shelfItem);

	void hide();

	boolean isShowing();
}
