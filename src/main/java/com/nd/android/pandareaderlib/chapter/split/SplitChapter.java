package com.nd.android.pandareaderlib.chapter.split;

/**
 * A chapter found in a text book: its heading and where it starts (the location of its paragraph
 * and the offset in it, as the text reader counts them).
 */
public final class SplitChapter {
	public final String title;
	public final long location;
	public final int sectOffset;

	public SplitChapter(String title, long location, int sectOffset) {
		this.title = title;
		this.location = location;
		this.sectOffset = sectOffset;
	}

	@Override
	public String toString() {
		return title;
	}
}
