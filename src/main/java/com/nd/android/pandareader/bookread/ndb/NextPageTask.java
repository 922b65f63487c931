package com.nd.android.pandareader.bookread.ndb;

/**
 * Decodes the page after the current one; runs behind the waiting view. The page handler shows it.
 */
final class NextPageTask implements Runnable {
    final ComicActivity activity;

    NextPageTask(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.decodePage(activity.pageIndex + 1, PageHandler.SHOW_PAGE);
    }
}
