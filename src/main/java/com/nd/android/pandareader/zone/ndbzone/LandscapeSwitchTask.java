/*
 * Delayed task scheduled by OrientationHandler. When it fires, it sends empty message 0 to the
 * activity's timerHandler, if that handler exists.
 */
package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

final class LandscapeSwitchTask extends TimerTask {
    final OrientationHandler owner;

    LandscapeSwitchTask(OrientationHandler handler) {
        super();
        owner = handler;
    }

    @Override
    public final void run() {
        if (owner.owner.timerHandler != null) {
            owner.owner.timerHandler.sendEmptyMessage(0);
        }
    }
}
