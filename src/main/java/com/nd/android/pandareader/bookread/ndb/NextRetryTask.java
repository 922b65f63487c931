package com.nd.android.pandareader.bookread.ndb;

/**
 * A swipe ended on the next page before its view held it: loads the page into the right view
 * behind the waiting view, and the page handler then makes it the centre.
 */
final class NextRetryTask implements Runnable {
    final ComicActivity activity;

    NextRetryTask(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadPage(activity.pageIndex, activity.rightImage, PageHandler.NEXT_LOADED);
    }
}
