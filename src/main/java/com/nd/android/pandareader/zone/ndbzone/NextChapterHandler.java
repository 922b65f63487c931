package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;

final class NextChapterHandler extends ChapterLoadHandler {
    final TextReaderLauncher owner;

    NextChapterHandler(TextReaderLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only 10004 reaches ChapterLoadHandler, and owner is never read here.
        switch (msg.what) {
            case 10004:
                super.handleMessage(msg);
                return;
            default:
                return;
        }
    }
}
