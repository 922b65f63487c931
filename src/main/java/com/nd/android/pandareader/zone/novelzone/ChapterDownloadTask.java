/*
 * Timer task that starts one ChapterDownloader for each selected row, saving each chapter as
 * <id>.zip under /download/<bookDir>. After the loop it sends a message to downloadEndHandler.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.download.ChapterDownloader;

import java.util.TimerTask;

final class ChapterDownloadTask extends TimerTask {
	final CommonBookChapterActivity activity;

	ChapterDownloadTask(CommonBookChapterActivity chapteractivity) {
		activity = chapteractivity;
	}

	@Override
	public final void run() {
		int i = activity.selectedChapters.size();
		for (int j = 0; j < i; j++) {
			// Row k holds chapter bookChapters[k - 1], the same offset that ChapterCheckAdapter
			// uses.
			int k = activity.selectedChapters.get(j).intValue();
			// position 0 is the "select all" row
			if (k != 0)
				(new ChapterDownloader(activity.context,
						activity.bookChapters[k - 1].getUrl(), (new StringBuilder(
								"/download/")).append(activity.bookDir)
								.toString(), (new StringBuilder(String
								.valueOf(activity.bookChapters[k - 1].getId())))
								.append(".zip").toString())).start();
		}
		activity.downloadEndHandler.sendEmptyMessage(0);
	}
}
