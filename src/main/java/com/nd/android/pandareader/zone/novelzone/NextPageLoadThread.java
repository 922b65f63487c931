/*
 * Loads the page already stored in activity.currentPage on its own thread, then sends an empty
 * message to pageHandler.
 */
package com.nd.android.pandareader.zone.novelzone;

final class NextPageLoadThread extends Thread {
    final NextPageClickListener owner;

    NextPageLoadThread(NextPageClickListener nextpagelistener)
    {
        owner = nextpagelistener;
    }

    public final void run()
    {
        owner.activity.session.loadPage(owner.activity.currentPage);
        owner.activity.pageHandler.sendEmptyMessage(0);
    }
}
