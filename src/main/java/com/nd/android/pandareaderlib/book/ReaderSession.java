package com.nd.android.pandareaderlib.book;

/**
 * Reads a book's text forward in chunks, for searching. Consecutive chunks overlap by the key
 * length less one, so a hit that spans a chunk border is found once, in the earlier chunk.
 */
public class ReaderSession {
	public static final int CHUNK_SIZE = 8 * 1024;

	private BookSource source;
	private long position;
	private final int overlap;

	public ReaderSession(BookSource source, long from, int overlap) {
		this.source = source;
		this.position = Math.max(0, from);
		this.overlap = Math.max(0, overlap);
	}

	/** Where the next chunk starts. */
	public long getPosition() {
		return position;
	}

	/** The next chunk, or null at the end of the text. */
	public StringBuffer readNextChunk() {
		if (source == null) {
			return null;
		}
		String text = source.getText();
		if (position >= text.length()) {
			return null;
		}
		int start = (int) position;
		int end = Math.min(text.length(), start + CHUNK_SIZE + overlap);
		position = end >= text.length() ? text.length() : end - overlap;
		return new StringBuffer(text.substring(start, end));
	}

	public void release() {
		source = null;
	}
}
