/*
 * Background thread that loads one page of the "other" list through loadPage. It posts the rows to
 * refreshHandler as message 0, with the page number in arg1 and arg2 set to 1 for append or 0 for
 * replace.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Message;

import java.util.List;

/**
 * Loads a page of the books others share, for the "other" page.
 */
final class OtherLoadTask extends ShareLoadTask {
	private final boolean append;
	private final int page;

	OtherLoadTask(ShakeShareActivity activity, boolean append, int page) {
		super(activity);
		this.append = append;
		this.page = page;
	}

	@Override
	public final void run() {
		// Registers itself as the current loader and raises the loading flag before the network
		// call starts.
		activity.otherLoader = this;
		activity.isLoadingOther = true;
		List books = loadPage("other", page);
		// A cancelled load posts nothing, so its rows never reach the list.
		if (!isCancelled()) {
			Message msg = activity.refreshHandler.obtainMessage(0, page, append ? 1 : 0, books);
			activity.refreshHandler.sendMessage(msg);
		}
	}
}
