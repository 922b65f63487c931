package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Page changes while the book is read aloud: the reader goes on with the text of the new page.
 */
final class ListenHandler extends Handler {
	final TextViewerActivity activity;

	ListenHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0 && activity.autoReader != null && activity.autoReader.isRunning()) {
			activity.autoReader.onPageChanged();
		}
	}
}
