/*
 * Chapter loader that TextReaderLauncher.openChapter creates to fetch the block of chapter names
 * after the current one, by posting a page-load message to itself after 100 ms.
 */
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
        // Only MSG_LOAD_PAGE reaches ChapterLoadHandler, and owner is never read here.
        switch (msg.what) {
            case MSG_LOAD_PAGE:
                super.handleMessage(msg);
                return;
            default:
                return;
        }
    }
}
