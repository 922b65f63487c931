package com.nd.android.pandareader.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage was mounted, unmounted or removed: the shelf is read again (from the shelf folder when
 * the folder shown is gone). A shelf item changed (BookShelfListener.ACTION_ITEM_CHANGED, e.g. a
 * sync applied its changes): the folder shown is read again.
 */
final class MediaReceiver extends BroadcastReceiver {
	private final BookShelfActivity activity;

	MediaReceiver(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.shelfHandler.sendEmptyMessage(BookShelfListener.ACTION_ITEM_CHANGED.equals(intent.getAction())
				? ShelfMessageHandler.MSG_FILES_CHANGED : ShelfMessageHandler.MSG_MEDIA_CHANGED);
	}
}
