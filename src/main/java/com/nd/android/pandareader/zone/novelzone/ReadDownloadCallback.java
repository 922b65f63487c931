package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.zone.chapter.ChapterDownloader;
import com.nd.android.pandareader.zone.chapter.DownloadCallback;
import com.nd.android.pandareader.zone.chapter.FreeChapterDownloadTask;
import com.nd.android.pandareader.zone.chapter.PaidChapterDownloadTask;

/**
 * The download menu's actions on the catalogue: refresh reloads the page shown from the server;
 * download 0 fetches the book's free chapters, 1 the next twenty chapters from the one being
 * read, 2 the rest of the book, paying for the paid ones in one batch.
 */
final class ReadDownloadCallback implements DownloadCallback {

	final ROChapterActivity activity;

	ReadDownloadCallback(ROChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.reloadPage();
	}

	@Override
	public final void onDownload(int type) {
		String folder = FileDeleter.sanitizeName(TextUtils.isEmpty(activity.bookName) ? activity.ChapterAdapter : activity.bookName);
		ChapterDownloader task;
		if (type == 0) {
			task = new FreeChapterDownloadTask(activity.ChapterAdapter, folder);
		} else {
			PaidChapterDownloadTask paidTask = new PaidChapterDownloadTask(activity.ChapterAdapter, folder);
			int start = type == 1 ? Math.max(0, activity.currentChapterIndex) : 0;
			paidTask.setRange(start, activity.currentPage, Math.max(activity.currentPage, activity.pageTotal), 20);
			task = paidTask;
		}
		task.setChapterInfo(activity.chaptersUrl, activity.siteId, activity.primevalChapterUrl);
		task.setListener(new OnlineDownloadListener(activity));
		activity.showWaiting(0);
		// Queuing may fetch further catalogue pages and the start asks the server for the price,
		// so both run off the main thread.
		final ChapterDownloader queued = task;
		final boolean paid = type != 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					queued.onChaptersAdded(activity.chapters, activity.chapterStore.getNormalBaseUrl());
				}
				activity.startAsyncTask(queued);
			}
		}).start();
	}
}
