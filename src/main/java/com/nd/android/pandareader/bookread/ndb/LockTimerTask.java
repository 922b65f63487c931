package com.nd.android.pandareader.bookread.ndb;

import java.util.TimerTask;

/**
 * Runs 3 seconds after the orientation panel was shown and asks the reader, through message 0 of
 * its lock handler, to hide it again.
 */
final class LockTimerTask extends TimerTask {
    final ComicActivity activity;

    LockTimerTask(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.lockHandler.sendEmptyMessage(0);
    }
}
