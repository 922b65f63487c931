/*
 * Timer task that logs a debug line on each run and then sends empty message 0 to the activity's
 * timerHandler, unless that handler is null.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.TimerTask;

final class LockTimerTask extends TimerTask {
    final CartoonOnlineActivity owner;

    LockTimerTask(CartoonOnlineActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public final void run() {
        Logger.debug("lock_timer new TimerTask");
        if (owner.timerHandler != null) {
            owner.timerHandler.sendEmptyMessage(0);
        }
    }
}
