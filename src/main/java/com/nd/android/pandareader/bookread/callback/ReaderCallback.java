package com.nd.android.pandareader.bookread.callback;

/**
 * Told when a reader's background work begins and when it has ended (finished, stopped or
 * cancelled).
 */
public interface ReaderCallback {
    void onLoadStarted();

    void onLoadFinished();
}
