package com.nd.android.pandareader.bookread.ndb;

/**
 * A swipe ended on the previous page before its view held it: loads the page into the left view
 * behind the waiting view, and the page handler then makes it the centre.
 */
final class PreviousRetryTask implements Runnable {
    final ComicActivity activity;

    PreviousRetryTask(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadPage(activity.pageIndex, activity.leftImage, PageHandler.PREVIOUS_LOADED);
    }
}
