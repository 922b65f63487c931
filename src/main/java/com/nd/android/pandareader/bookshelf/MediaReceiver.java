package com.nd.android.pandareader.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage was mounted, unmounted or removed: the shelf is read again (from the shelf folder when
 * the folder shown is gone).
 */
final class MediaReceiver extends BroadcastReceiver {
	private final BookShelfActivity activity;

	MediaReceiver(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.shelfHandler.sendEmptyMessage(ShelfMessageHandler.MSG_MEDIA_CHANGED);
	}
}
