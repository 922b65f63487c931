/*
 * Chapter loader bound to a ChapterLauncher whose handleMessage works as a filter, so loaded,
 * open, error and slow messages cause no reaction from this instance.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;

final class ChapterPrefetchHandler extends ChapterLoadHandler {
    final ChapterLauncher owner;

    ChapterPrefetchHandler(ChapterLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only MSG_LOAD_PAGE reaches ChapterLoadHandler. Every other code is dropped without calling
        // super.
        switch (msg.what) {
            case MSG_LOAD_PAGE:
                super.handleMessage(msg);
                return;
            default:
                return;
        }
    }
}
