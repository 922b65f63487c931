/*
 * Runs seek requests on the handler's thread, but only once the text view is idle.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

final class SeekHandler extends Handler {
	final TextViewerActivity activity;
	SeekHandler(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void handleMessage(Message message) {
		// A busy view re-posts a copy of the message every 500 ms until the view is idle; a copy
		// is needed because the looper recycles the original after this call returns. Once idle,
		// only what 114 with a ReadPosition jumps to that position's actual offset and refreshes
		// the pages, and other messages go to the base Handler.
		if (activity.textDraw == null || !activity.textDraw.isBusy())
			if (message.what == 114 && message.obj != null
					&& (message.obj instanceof ReadPosition)) {
				try {
					ReadPosition readposition = (ReadPosition) message.obj;
					if (readposition != null) {
						long offset = readposition.getActualOffset();
						activity.textDraw.jumpTo(offset, 0, false, true);
						activity.refreshPages();
					}
				}

				catch (Exception e) {
					Logger.error(e);
				}
			}
			
			else{
				super.handleMessage(message);
			}
		else
			// the view is still busy, try again later
			sendMessageDelayed(Message.obtain(message), 500L);
		
	}
}
