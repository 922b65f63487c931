/*
 * Background thread that loads one page of chapter records through activity.chapterStore and
 * copies the chapters and paging counters into shared fields of the activity. It then posts
 * message 0 to waitHandler with the record count, a page size of 20 and the reload flag, or
 * message 1 when the store returns null. These fields are written on this worker thread and read
 * later by ChapterHandler on the thread that owns waitHandler. A load exception is sent to
 * resultHandler as message 3 carrying the exception text.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Looper;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Background task that downloads and prepares chapter metadata for a book page.
 */
final class ChapterDataLoader extends Thread {

	final ROChapterActivity activity;
	private final int pageNumber;
	private final String source;
	private final String target;
	private final boolean forceReload;
	private final int pageSize;

	/**
	 * Creates a loader for the specified request parameters.
	 */
	ChapterDataLoader(ROChapterActivity activity, String source, String target,
			boolean forceReload, int pageNumber) {
		this.activity = activity;
		this.source = source;
		this.target = target;
		this.forceReload = forceReload;
		this.pageNumber = pageNumber;
		// Fixed page size; it travels as arg2 of message 0, where ChapterHandler uses it as the
		// modulus for the row selection.
		this.pageSize = 20;
	}

	/**
	 * Fetches chapter data, updates adapter state, and enqueues results for the UI thread.
	 */
	public final void run() {
		try {
			// Looper.prepare throws if this thread already has a looper, so the failure is only
			// logged and loading goes on.
			Looper.prepare();
		} catch (Exception e) {
			Logger.error(e);
		}

		if (DownloadManager.isNetworkAvailable() && ROChapterActivity.isDownloadEnabled()) {
			activity.getPurchasedChapters();
		}

		try {
			ChapterItemData[] chapters = activity.chapterStore.loadChapters(
					source, target, activity.bookName, forceReload);
			if (chapters != null) {
				activity.chapters = chapters;
				// Only the first non-null result fills cachedChapters and lastUrl; later pages
				// leave them untouched, and the progress info reads the cached entry at
				// startChapterOffset.
				if (activity. cachedChapters == null) {
					activity.cachedChapters = activity.chapters;
					activity.lastUrl = activity.chapterStore.getNormalBaseUrl();
					if (activity.onlineController != null) {
						activity.onlineController.setProgressInfo(
								activity.cachedChapters[activity.startChapterOffset]
										.getFilePath(), activity.startChapterOffset, activity.initialPage);
					}
				}

				if (activity.chapters != null) {
					activity.chapterListSize = activity.chapters.length;
				}

				if (activity.book != null) {
					activity.book.setChapterCount(activity.chapterStore.getRecordNum());
				}
				activity.pageTotal = activity.chapterStore.getPageNum();
				activity.chapterCount = activity.chapterStore.getRecordNum();
				activity.currentPage = pageNumber;
				// A pendingIndex of -1 or below pageTotal is raised to it (3 with pageTotal 5
				// becomes 5). A larger one, such as 8 against 5, is kept, and the current page,
				// source and book name are recorded instead.
				if (activity.pendingIndex == -1 || activity.pendingIndex < activity.pageTotal) {
					activity.pendingIndex = activity.pageTotal;
				} else {
					if (activity.pendingIndex != -1 && activity.pageTotal < activity.pendingIndex) {
						activity.pendingPage = activity.currentPage;
						activity.pendingKey = source;
						activity.pendingValue = activity.bookName;
						Logger.debug("loadData ****** "
								+ activity.pendingKey + " ****** " + activity.pendingValue);
					}
				}
				if (activity.onlineController != null) {
					activity.onlineController.setDownloadState(activity.currentPage);
				}
				// The arguments are what 0, arg1 = chapterCount, arg2 = 20, and obj = forceReload
				// boxed as a Boolean.
				activity.waitHandler.sendMessage(activity.waitHandler.obtainMessage(0,
						activity.chapterCount, pageSize, forceReload));
			} else {
				activity.waitHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			// If resultHandler is null, the failure is dropped silently.
			if (activity.resultHandler != null) {
				activity.resultHandler.sendMessage(activity.resultHandler
						.obtainMessage(3, e.getMessage()));
			}
		}
	}

}
