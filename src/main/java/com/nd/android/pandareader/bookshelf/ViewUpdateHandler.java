/*
 * Ignores what a message carries: every message redraws the indicator, then the guide, on the
 * looper this handler was created on.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the page dots and the empty-shelf guide.
 */
final class ViewUpdateHandler extends Handler {
	private final BookShelfActivity activity;

	ViewUpdateHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.updateIndicator();
		BookShelfActivity.updateEmptyGuide(activity);
	}
}
