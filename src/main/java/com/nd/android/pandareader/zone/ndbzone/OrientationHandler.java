/*
 * Reacts to orientation messages for a CartoonOnlineActivity using two static flags on that class.
 * Message 1 sets orientationReady and clears landscapeMode, and message 2 sets landscapeMode. A
 * reset happens when settingContent's screen orientation is 1 for message 1, or 0 for message 2,
 * and the flags are in the required state. It then calls resetOrientation and replaces
 * orientationTimer with one that runs a switch task after 3000 ms.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.Timer;

final class OrientationHandler extends Handler {
    final CartoonOnlineActivity owner;

    OrientationHandler(CartoonOnlineActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (owner.settingContent != null && owner.settingContent.getScreenOrientation() == 1) {
                if (CartoonOnlineActivity.orientationReady && CartoonOnlineActivity.landscapeMode) {
                    Logger.error("isLANDSCAPE");
                    CartoonOnlineActivity.resetOrientation(owner);
                    // Cancelling the old timer before replacing it leaves at most one switch task
                    // pending.
                    if (owner.orientationTimer != null) {
                        owner.orientationTimer.cancel();
                    }
                    owner.orientationTimer = new Timer();
                    owner.orientationTimer.schedule(new LandscapeSwitchTask(this), 3000);
                }
            }
            // The flags change after the check, so each check sees the state left by earlier
            // messages.
            CartoonOnlineActivity.orientationReady = true;
            CartoonOnlineActivity.landscapeMode = false;
        }
        if (msg.what == 2) {
            if (owner.settingContent != null && owner.settingContent.getScreenOrientation() == 0) {
                // Requires orientationReady set and landscapeMode clear. Example: message 1
                // followed by message 2 with setting 0 passes this test and resets.
                if (CartoonOnlineActivity.orientationReady && !CartoonOnlineActivity.landscapeMode) {
                    CartoonOnlineActivity.resetOrientation(owner);
                    if (owner.orientationTimer != null) {
                        owner.orientationTimer.cancel();
                    }
                    owner.orientationTimer = new Timer();
                    owner.orientationTimer.schedule(new PortraitSwitchTask(this), 3000);
                }
            }
            CartoonOnlineActivity.landscapeMode = true;
        }
    }
}
