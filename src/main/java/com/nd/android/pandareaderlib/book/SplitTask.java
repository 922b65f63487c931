package com.nd.android.pandareaderlib.book;

import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;

/**
 * A chapter split running on its own thread; cancel stops it at the next line.
 */
public class SplitTask extends Thread {
	private final ChapterSplitter splitter;

	public SplitTask(ChapterSplitter splitter) {
		super("chapter-split");
		this.splitter = splitter;
	}

	@Override
	public void run() {
		splitter.split();
	}

	public final void cancel() {
		splitter.setCancelled(true);
	}
}
