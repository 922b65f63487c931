package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.chapter.ChapterDownloader;
import com.nd.android.pandareader.zone.chapter.StopCallback;

/**
 * The download menu's stop buttons: type 0 stops the running batch download, type 1 stops it
 * when it is the download of the chapter chapterUrl.
 */
final class OnlineStopCallback implements StopCallback {

	final ROChapterActivity activity;

	OnlineStopCallback(ROChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStop(int type, String chapterUrl) {
		ChapterDownloader task = BatchDownloadManager.getTask();
		if (task == null) {
			return;
		}
		if (type == 0 || (type == 1 && !TextUtils.isEmpty(chapterUrl) && chapterUrl.equals(task.getChapterUrl()))) {
			task.stop(true);
			if (activity.onlineController != null) {
				activity.onlineController.refreshProgress();
			}
			activity.requestRefresh();
		}
	}
}
