package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Draws a gallery of the end screen again with the covers loaded since (see
 * TextViewerActivity.refreshGalleryLater): message 0 the top gallery, 1 the panel's. Nothing
 * happens while that gallery's adapter is not made yet.
 */
final class RefreshHandlerImpl extends Handler {
	final TextViewerActivity activity;

	RefreshHandlerImpl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if (activity.topGalleryAdapter != null) {
				activity.topGalleryAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (activity.panelGalleryAdapter != null) {
				activity.panelGalleryAdapter.notifyDataSetChanged();
			}
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}
}
