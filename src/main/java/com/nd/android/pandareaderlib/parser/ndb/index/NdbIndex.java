package com.nd.android.pandareaderlib.parser.ndb.index;

import java.util.List;

/**
 * The table of contents of an NDB book: the section titles and, at the same positions, the
 * offset in the text where each section starts.
 */
public final class NdbIndex {
	private final List sections;
	private final long[] offsets;

	public NdbIndex(List sections, long[] offsets) {
		this.sections = sections;
		this.offsets = offsets;
	}

	public List getSections() {
		return sections;
	}

	public long[] getOffsets() {
		return offsets;
	}
}
