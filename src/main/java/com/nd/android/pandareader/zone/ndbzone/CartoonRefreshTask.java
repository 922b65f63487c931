/*
 * On each timer run, posts an empty message with what 0 to the owning activity's timerHandler,
 * skipping the send while that handler is null.
 */
package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

final class CartoonRefreshTask extends TimerTask {
    final CartoonOnlineActivity owner;

    CartoonRefreshTask(CartoonOnlineActivity activity) {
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
