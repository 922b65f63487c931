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
		// Before a page has shown, the loads asked for are dropped and the current page is asked
		// for again; once one has shown, nothing more loads.
		if (!activity.loaded) {
			activity.loadHandler.cancelPending();
			activity.gotoPage(activity.currentIndex);
		}
	}

	MagazineReaderCallback(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
