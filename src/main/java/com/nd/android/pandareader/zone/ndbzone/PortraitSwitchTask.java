package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

/**
 * Runs 3 seconds after the comic reader offered to unlock a portrait lock (the device was turned
 * sideways) and asks it, through message 0 of its timer handler, to hide the offer again.
 */
final class PortraitSwitchTask extends TimerTask {
    final OrientationHandler owner;

    PortraitSwitchTask(OrientationHandler handler) {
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
