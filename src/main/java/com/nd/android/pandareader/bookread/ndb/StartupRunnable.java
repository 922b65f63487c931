package com.nd.android.pandareader.bookread.ndb;

/**
 * Runs on the main thread after a page has settled and loads the following page into the hidden
 * right view, unless it already holds it.
 */
final class StartupRunnable implements Runnable {
    final ComicActivity activity;

    StartupRunnable(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int next = activity.pageIndex + 1;
        if (activity.isFinishing() || next >= activity.pageCount) {
            return;
        }
        PageInfo pageInfo = (PageInfo) activity.rightImage.getTag(-1000);
        if (pageInfo != null && pageInfo.index == next) {
            return;
        }
        activity.loadPage(next, activity.rightImage, PageHandler.PRELOADED);
    }
}
