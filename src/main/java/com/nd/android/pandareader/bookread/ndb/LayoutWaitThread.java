package com.nd.android.pandareader.bookread.ndb;

/**
 * Started once the layout is measured: reads the book off the main thread, then has the handler
 * show it (message 4). A book that cannot be read has already been reported.
 */
final class LayoutWaitThread extends Thread {
    final MagazineActivity activity;

    LayoutWaitThread(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.loadDocument()) {
            activity.handler.sendEmptyMessage(4);
        }
    }
}
