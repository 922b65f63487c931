package com.nd.android.pandareader.bookread.text;

/**
 * The place a reader stands at, as it goes to the reading history: the file, the location and
 * section offset of the first char on screen, and the percent read.
 */
final class ReaderState {
	final String path;
	final long location;
	final float percent;
	final int sectOffset;

	ReaderState(String path, long location, float percent, int sectOffset) {
		this.path = path;
		this.location = location;
		this.percent = percent;
		this.sectOffset = sectOffset;
	}
}
