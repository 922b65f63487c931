/*
 * Checks ChapterSplitter's heading search on plain text: a short line holding a number with one of
 * the given heading characters, or an English Chapter line, becomes a chapter. Each chapter keeps
 * its title and the character index where its line starts, and a cancelled splitter returns null.
 */
package com.nd.android.pandareaderlib.chapter.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

/** Chapter headings found in a text book, and where they start. */
public class ChapterSplitterTest {
	/**
	 * The heading characters accepted after a number.
	 */
	private static final char[] CHARS = {'章', '节', '回', '卷', '集'};

	@Test
	public void findsNumberedHeadingsOnShortLinesOnly() {
		// The long line mentions 第三章 but is rejected for its length; 序 and the prose line carry no
		// numbered heading.
		String text = "序\n第一章 少年\n他走了很远的路。\n第十二回 归来\n"
				+ "书中说第三章是最好的一章，这一行很长很长很长很长很长很长很长很长很长很长很长很长很长很长。\n"
				+ "Chapter 3 The End\n第4卷\n";
		List<SplitChapter> chapters = new ChapterSplitter("/x.txt", CHARS).findChapters(text);
		assertEquals(4, chapters.size());
		assertEquals("第一章 少年", chapters.get(0).title);
		assertEquals(text.indexOf("第一章"), chapters.get(0).location);
		assertEquals("第十二回 归来", chapters.get(1).title);
		assertEquals("Chapter 3 The End", chapters.get(2).title);
		assertEquals(text.indexOf("第4卷"), chapters.get(3).location);
	}

	@Test
	public void aCancelledSplitGivesNothing() {
		ChapterSplitter splitter = new ChapterSplitter("/x.txt", CHARS);
		splitter.setCancelled(true);
		// Cancelled before it starts, the search returns null, not an empty list.
		assertNull(splitter.findChapters("第一章\n"));
	}
}
