package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;

/**
 * Runs the split of the service's file unless it is done already: the state table says 1 for a
 * finished split, which is then only reported.
 */
final class SplitThread extends Thread {
	final SmartSplitChapter service;

	SplitThread(SmartSplitChapter service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (service.queryChapterState() == 1) {
			service.markFinished();
			service.notifyComplete();
			return;
		}
		service.resetProgress();
		SmartSplitChapter.stopRequested = false;
		ChapterSplitter splitter = new ChapterSplitter(service.tempPath, service.chapterChars());
		splitter.setHandler(service.resultHandler);
		SmartSplitChapter.currentSplitter = splitter;
		service.splitResult = splitter.split();
		if (SmartSplitChapter.currentSplitter == splitter) {
			SmartSplitChapter.currentSplitter = null;
		}
	}
}
