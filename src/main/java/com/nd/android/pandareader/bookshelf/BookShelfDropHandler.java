package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Retries a drop that came while books were still sliding; it is tried again 201 ms later until
 * the slide has ended.
 */
final class BookShelfDropHandler extends Handler {
	private final BookShelfDragHelper helper;

	BookShelfDropHandler(BookShelfDragHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (helper.swapBusy) {
			sendMessageDelayed(obtainMessage(0), 201);
		} else {
			helper.finishDrag();
		}
	}
}
