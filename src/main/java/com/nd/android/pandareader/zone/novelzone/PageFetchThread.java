package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.UrlBuilder;

/**
 * Background thread responsible for requesting additional pages when downloading chapters.
 */
final class PageFetchThread extends Thread {

	final DownloadHandler handler;
	private final int index;

	/**
	 * Creates a helper thread for the specified chapter index.
	 */
	PageFetchThread(DownloadHandler handler, int index) {
		this.handler = handler;
		this.index = index;
	}

	/**
	 * Determines whether to load the next remote page or reuse cached paging data before notifying the handler.
	 */
	public final void run() {
		// chapter stays null whenever lookup fails, and message 2 is still sent. DownloadHandler
		// ignores a null chapter.
		ChapterItemData chapter = null;

		// With 20 rows per page, an index of 20 to 39 is a row on the next page. Index 23 maps to
		// row 3 of page currentPage + 1.
		if (index >= 20) {
			// Indexes of 20 and above belong to the next page.
			String chapterUrl = UrlBuilder.buildChapterListUrl(handler.activity.ChapterAdapter, handler.activity.bookName, handler.activity.siteId, handler.activity.currentPage + 1,
					handler.activity.chapterListSize);
			chapterUrl = CommonUtils.buildUrl(handler.activity, chapterUrl);

			try {
				ChapterItemData[] downloadedChapters = handler.activity.chapterStore.loadChapters(
						chapterUrl, handler.activity.ChapterAdapter,
						handler.activity.bookName);

				if (downloadedChapters != null) {
					// If the next page is shorter than expected, the out-of-range exception is
					// caught below and chapter stays null.
					chapter = downloadedChapters[index - 20];
				}
			} catch (Exception e) {
				// sendMessage sets the target to the calling handler, so resultHandler receives
				// what 3.
				handler.activity. resultHandler.sendMessage(handler.activity. waitHandler
						.obtainMessage(3, e.getMessage()));
			}
		} else {
			// Existing item can be reused from the current chapter range.
			if (index < handler.activity.chapterStore.getRecordNum()
					&& index < handler.activity.chapters.length) {
				chapter = handler.activity.chapters[index];
			}
		}

		// Ask the handler to download the chapter.
		handler.sendMessage(handler.obtainMessage(2, chapter));
	}

}
