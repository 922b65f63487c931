package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;

final class ChapterPrefetchRelayHandler extends ChapterLoadHandler {
    final ChapterLauncher owner;

    ChapterPrefetchRelayHandler(ChapterLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message message) {
        // Same filter as ChapterPrefetchHandler: only MSG_LOAD_PAGE goes to the base handler, and all
        // other codes are swallowed.
        switch (message.what) {
            case MSG_LOAD_PAGE:
                super.handleMessage(message);
                return;
            default:
                return;
        }
    }
}
