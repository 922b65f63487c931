/*
 * Receives the result that ChapterOpenThread posts: what 1 carries the local path of a downloaded
 * chapter, and what 2 means the download failed. On success it saves the book's info with the
 * last-read chapter index, opens the book and closes this screen. On failure it shows a toast.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader_rmjdmm.R;

final class ChapterLoadResultHandler extends Handler {

	final CommonBookChapterActivity activity;

	ChapterLoadResultHandler(CommonBookChapterActivity chapteractivity) {
		this.activity = chapteractivity;
	}

	public final void handleMessage(Message message) {
		CommonBookChapterActivity.access$000(activity);
		activity.hideWaiting();
		// Results that arrive after the activity has stopped are dropped, though the waiting
		// display is already hidden.
		if (activity.isStopped) {
			return;
		}
		if (message.what == 1) {
			String path = (String) message.obj;
			if (activity.session != null) {
				Book book = new Book();
				book.setBookDir(activity.session.getBookDir());
				try {
					// A failure to read the category id is only printed; the rest of the info is
					// still saved.
					book.setCategoryId(activity.session.getCategoryId());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				book.setName(activity.session.getBookName());
				// Pages hold ten chapters and the index is 1-based: page 3 with offset 4 gives 1 +
				// 2 * 10 + 4 = 25.
				book.setLastReadChapterIndex(1 + (activity.currentPage - 1) * 10
						+ activity.chapterOffset);
				book.setFilePath(activity.session.getBookUrl());
				book.setRecordCount(activity.session.getRecordCount());
				Book.saveInfo(activity.session.getBookDir(), book);
			}
			NovelZoneSession.openBook(activity, path);
			activity.finish();
		} else if (message.what == 2) {
			Toast.makeText(activity.context,
					activity.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
		}
	}
}
