/*
 * Timer task that, on each run, sends an empty message with code 0 to the owning activity's
 * timerHandler whenever that handler exists.
 */
package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

final class CartoonPingTask extends TimerTask {
    final CartoonOnlineActivity owner;

    CartoonPingTask(CartoonOnlineActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public final void run() {
        if (owner.timerHandler != null) {
            owner.timerHandler.sendEmptyMessage(0);
        }
    }
}
