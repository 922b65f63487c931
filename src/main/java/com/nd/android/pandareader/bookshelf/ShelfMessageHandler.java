package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

/**
 * Reloads the shelf after its files changed: MSG_FILES_CHANGED keeps the page shown,
 * MSG_MEDIA_CHANGED (storage mounted or removed) also goes back to the shelf folder when the one
 * shown is gone.
 */
final class ShelfMessageHandler extends Handler {
	static final int MSG_FILES_CHANGED = 0;
	static final int MSG_MEDIA_CHANGED = 1;

	private final BookShelfActivity activity;

	ShelfMessageHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.pageAdapter == null || activity.currentFolder == null) {
			return;
		}
		if (msg.what == MSG_MEDIA_CHANGED && !activity.currentFolder.exists()) {
			activity.currentFolder = new File(BookFileUtils.getRootPath());
			activity.isRootFolder = true;
			activity.updateUpButton();
		}
		if (activity.isListMode && activity.listAdapter != null) {
			activity.listAdapter.refresh();
			return;
		}
		int page = activity.shelfPager.getCurrentItem();
		activity.loadFiles();
		activity.refreshNewBookCounts();
		BookShelfActivity.showPage(activity, page);
		BookShelfActivity.updateEmptyGuide(activity);
		ReloadListener.attach(activity);
	}
}
