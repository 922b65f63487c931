package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.ChapterDownloader;

/**
 * Hands a chapter to the activity's asynchronous processing.
 */
final class ChapterSwitchRunnable implements Runnable {

	final ROChapterActivity activity;
	private final ChapterDownloader chapter;

	ChapterSwitchRunnable(ROChapterActivity activity, ChapterDownloader chapter) {
		this.activity = activity;
		this.chapter = chapter;
	}

	/**
	 * Starts async work for the given chapter.
	 */
	public final void run() {
		int retryCount = activity.retryCount;
		// The chapter's async work starts on whichever thread runs this runnable.
		activity.startAsyncTask(chapter);
	}
}
