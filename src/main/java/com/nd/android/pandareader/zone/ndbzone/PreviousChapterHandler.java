package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;

final class PreviousChapterHandler extends ChapterLoadHandler {
    final TextReaderLauncher owner;

    PreviousChapterHandler(TextReaderLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        // This class writes nothing to owner. Codes other than MSG_LOAD_PAGE are dropped without calling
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
