package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.bookread.callback.ReaderCallback;
import com.nd.android.pandareader.bookread.ndb.NdbCache;

final class MagazineReaderCallback implements ReaderCallback {
	@Override
	public final void onLoadFinished() {
		activity.hideWaiting();
		activity.finish();
		// The cache is cleared after the screen has been finished.
		NdbCache.clear();
	}

	@Override
	public final void onLoadStarted() {
		activity.showWaiting(true, 0);
		// Content loads only once: prepareReload and loadContent run only while loaded is false.
		if (!activity.loaded) {
			MagazineOnlineActivity.prepareReload(activity);
			activity.loadContent();
		}
	}

	MagazineReaderCallback(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
