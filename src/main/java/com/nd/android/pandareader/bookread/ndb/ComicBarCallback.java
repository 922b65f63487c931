package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.common.DialogHelperListener;

/**
 * The title bar came or went (full screen or not): the page is fitted to the new screen area.
 */
final class ComicBarCallback implements DialogHelperListener {
    final ComicActivity activity;

    ComicBarCallback(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDisplayChanged(boolean fullScreen) {
        if (activity.centerImage != null) {
            activity.fitImage(activity.centerImage);
        }
    }
}
