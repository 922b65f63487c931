package com.nd.android.pandareader.bookshelf;

/**
 * A reorder on the current shelf page: the slot the dragged book leaves and the slot it takes.
 */
final class BookSwapInfo {
	final int fromIndex;
	final int toIndex;

	BookSwapInfo(int fromIndex, int toIndex) {
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}
}
