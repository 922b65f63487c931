/*
 * Handles a delete request from the chapter screen. It stops batch-download tasks, takes the file
 * path of the chapter at startChapterOffset and builds the book's download directory path. If that
 * directory exists, it hands a DeleteChapterRunnable to the activity's waiting display.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.chapter.DeleteCallback;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

final class ChapterDeleteCallbackImpl implements DeleteCallback {
	final ROChapterActivity activity;

	ChapterDeleteCallbackImpl(ROChapterActivity rochapteractivity) {
		activity = rochapteractivity;
	}

	public final void onDelete() {
		BatchDownloadManager.setTaskFlag(false);
		String filePath = null;
		// The bounds and null checks leave filePath empty when no cached chapter sits at that
		// offset, so the replace below never gets null.
		if (activity.cachedChapters != null && activity.startChapterOffset >= 0
				&& activity.startChapterOffset < activity.cachedChapters.length) {
			ChapterItemData chapterItemData = activity.cachedChapters[activity.startChapterOffset];
			if (chapterItemData != null) {
				filePath = chapterItemData.getFilePath();
			}
		}
		if (filePath == null) {
			filePath = "";
		}
		// 把".txt"替换成".NDE"
		String str = filePath.replace(".txt",
				(new StringBuilder(".")).append("NDE").toString());

		// The directory name is the book name, or activity.ChapterAdapter when the name is empty,
		// passed through FileDeleter.sanitizeName before the path is resolved.
		String path = BookFileUtils
				.resolvePath("/download/"
						+ FileDeleter
								.sanitizeName(TextUtils
										.isEmpty(activity.bookName) ? activity.ChapterAdapter
										: activity.bookName));
		File file = new File(path);
		if (file.exists()) {
			Runnable runnable = new DeleteChapterRunnable(this, file, str,
					filePath);
			activity.showWaiting(runnable);
		}
	}
}
