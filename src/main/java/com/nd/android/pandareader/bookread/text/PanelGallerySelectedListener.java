package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;

/** The end screen's panel gallery came to rest: it is drawn again 2 s later (message 1). */
final class PanelGallerySelectedListener implements LeftLockedGallery.IdleListener {
	final TextViewerActivity activity;

	PanelGallerySelectedListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onIdle() {
		activity.refreshGalleryLater(1);
	}
}
