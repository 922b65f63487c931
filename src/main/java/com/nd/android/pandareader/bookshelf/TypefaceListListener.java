package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * The shelf's refresh messages: 2 reads the folder again (after a search ends, or when asked
 * while the shelf is shown), 5 refreshes the badges and covers of the pages held.
 */
final class TypefaceListListener extends Handler {
	private final BookShelfActivity activity;

	TypefaceListListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.pageAdapter == null) {
			return;
		}
		switch (msg.what) {
		case 2:
			if (!activity.isListMode) {
				activity.refreshFileList();
				BookShelfActivity.updateEmptyGuide(activity);
				ReloadListener.attach(activity);
			}
			break;
		case 5:
			activity.refreshNewBookCounts();
			activity.refreshCovers();
			break;
		default:
			break;
		}
	}
}
