package com.nd.android.pandareader.bookread.ndb;

/**
 * Decodes the page the reader opens at; runs behind the waiting view. The page handler shows it.
 */
final class OpenBookTask implements Runnable {
    final ComicActivity activity;

    OpenBookTask(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.decodePage(activity.pageIndex, PageHandler.SHOW_PAGE);
    }
}
