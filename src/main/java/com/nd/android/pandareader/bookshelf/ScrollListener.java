package com.nd.android.pandareader.bookshelf;

/**
 * Told how a shelf page scrolls over its search header.
 */
interface ScrollListener {
	void onScrollChanged(BookShelfScrollView view, int scrollY);

	/** The finger left the page at scrollY. */
	void onRelease(BookShelfScrollView view, int scrollY);
}
