package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 jumps to page arg1 (clamped into the book): the page is decoded here and shown by the
 * page handler, sliding in from the side it lies on.
 */
final class JumpHandler extends Handler {
    final ComicActivity activity;

    JumpHandler(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 0 || activity.pageCount <= 0 || activity.isFinishing()) {
            return;
        }
        int target = Math.max(0, Math.min(msg.arg1, activity.pageCount - 1));
        if (target != activity.pageIndex) {
            activity.decodePage(target, PageHandler.SHOW_PAGE);
        }
    }
}
