package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * The books the server recommends at the end of a book have arrived in topGalleryItems (see
 * PagedViewAdapter): message 0 shows them in the end screen's top gallery.
 */
final class DownloadHandler extends Handler {
	final TextViewerActivity activity;

	DownloadHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			TextViewerActivity.showTopGallery(activity);
		} else {
			super.handleMessage(message);
		}
	}
}
