package com.nd.android.pandareader.shakeshare;

import android.os.Message;

import java.util.List;

/**
 * Loads a page of the books I received, for the right list of the upload page.
 */
final class ShareOutLoadTask extends ShareLoadTask {
	private final boolean append;
	private final int page;

	ShareOutLoadTask(ShakeShareActivity activity, boolean append, int page) {
		super(activity);
		this.append = append;
		this.page = page;
	}

	@Override
	public final void run() {
		activity.isLoadingShareOut = true;
		List books = loadPage("received", page);
		if (!isCancelled()) {
			Message msg = activity.shareOtherHandler.obtainMessage(0, page, append ? 1 : 0, books);
			activity.shareOtherHandler.sendMessage(msg);
		}
	}
}
