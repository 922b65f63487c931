/*
 * Loads the page stored in activity.currentPage on its own thread, then sends an empty message to
 * pageHandler.
 */
package com.nd.android.pandareader.zone.novelzone;

final class PreviousPageLoadThread extends Thread {
	final PreviousPageClickListener owner;

	PreviousPageLoadThread(PreviousPageClickListener previouspagelistener) {
		this.owner = previouspagelistener;
	}

	public final void run() {
		owner.activity.session.loadPage(owner.activity.currentPage);
		owner.activity.pageHandler.sendEmptyMessage(0);
	}
}
