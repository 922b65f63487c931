package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;

/**
 * A bookmark of the page was saved: the toolbar is brought up to date.
 */
final class BookmarkSavedListener extends PageListener {
    final MagazineActivity activity;

    BookmarkSavedListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        activity.updateToolbar();
    }
}
