/*
 * Clears the marquee view's stopped flag, sets scrolling and redraws it on message 1010, so its
 * next draw moves the text; other messages get the default handling.
 */
package com.nd.android.pandareader.common.view;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1010 starts the marquee scrolling after its start delay.
 */
final class ScrollHandler extends Handler {
	final MarqueeTextView view;

	ScrollHandler(MarqueeTextView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1010) {
			view.stopped = false;
			view.scrolling = true;
			view.invalidate();
		} else {
			super.handleMessage(msg);
		}
	}
}
