package com.nd.android.pandareader.bookread.ndb;

/**
 * Opens the chapter list shortly after the reader starts, for callers that asked for it.
 */
final class ShowDirectoryRunnable implements Runnable {
    final ComicActivity activity;

    ShowDirectoryRunnable(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.showCatalog();
        }
    }
}
