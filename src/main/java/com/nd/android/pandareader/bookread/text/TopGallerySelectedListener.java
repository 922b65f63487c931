package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;

/** The end screen's top gallery came to rest: it is drawn again 2 s later (message 0). */
final class TopGallerySelectedListener implements LeftLockedGallery.IdleListener {
	final TextViewerActivity activity;

	TopGallerySelectedListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onIdle() {
		activity.refreshGalleryLater(0);
	}
}
