/*
 * Runs on the main thread with messages from DownloadNotifier. A finished or cancelled download
 * sets hasPendingUpdate, and the file list is reread at once only outside edit, list and search
 * mode. Other events look up the download by key in downloadList, store the new progress or state,
 * and redraw its cell only when the cell is on the page now shown.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.download.DownloadData;

import java.io.File;

/**
 * Shows download events on the shelf root: MSG_PROGRESS (arg1 percent) and MSG_STATE (arg1 the
 * new state: 0 running, 1 paused, 5 failed) update the download's cover; MSG_DONE (finished or
 * cancelled) reads the shelf again. obj is the download key.
 */
final class DownloadHandler extends Handler {
	static final int MSG_PROGRESS = 0;
	static final int MSG_STATE = 1;
	static final int MSG_DONE = 2;

	private final BookShelfActivity activity;

	DownloadHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String key = (String) msg.obj;
		if (msg.what == MSG_DONE) {
			activity.hasPendingUpdate = true;
			if (!activity.isEditMode && !activity.isListMode && !activity.isSearchMode && activity.pageAdapter != null) {
				activity.refreshFileList();
			}
			return;
		}
		if (key == null || activity.downloadList == null) {
			return;
		}
		DownloadData data = null;
		// Linear search by key; an unknown key drops the event.
		for (int i = 0; i < activity.downloadList.size(); i++) {
			DownloadData item = (DownloadData) activity.downloadList.get(i);
			if (item != null && key.equals(item.getKey())) {
				data = item;
				break;
			}
		}
		if (data == null) {
			return;
		}
		if (msg.what == MSG_PROGRESS) {
			data.setProgress(msg.arg1);
			if (activity.downloadProgressMap != null) {
				activity.downloadProgressMap.put(key, Integer.valueOf(msg.arg1));
			}
		} else {
			data.setState(msg.arg1);
		}
		if (!activity.isRootFolder || activity.isListMode || activity.pageAdapter == null || activity.fileList == null) {
			return;
		}
		int index = activity.fileList.indexOf(new File(data.getPath()));
		int offset = BookShelfActivity.getPageOffset(activity);
		// A page holds rowsPerPage*columnCount slots from its offset: with offset 12, 3 rows and 4
		// columns, indexes 12 through 23 are redrawn and index 24 is not.
		if (index >= offset && index < offset + activity.rowsPerPage * activity.columnCount) {
			BookShelfActivity.updateDownloadProgress(activity, index, data.getState(), data.getProgress());
		}
	}
}
