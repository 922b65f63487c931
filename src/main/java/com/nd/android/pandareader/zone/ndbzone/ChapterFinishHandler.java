/*
 * Handler that, whatever the message code, finishes ChapterLauncher's static pendingActivity when
 * one is set.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class ChapterFinishHandler extends Handler {
    final ChapterLauncher owner;

    ChapterFinishHandler(ChapterLauncher launcher) {
        super();
        owner = launcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (ChapterLauncher.pendingActivity != null) {
            ChapterLauncher.pendingActivity.finish();
            // Clearing after finish means a later message finds null and does nothing.
            ChapterLauncher.clearPendingActivity();
        }
    }
}
