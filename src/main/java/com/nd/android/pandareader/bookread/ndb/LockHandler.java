package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * Message 0 hides the orientation panel. Messages 1 (held upright) and 2 (held sideways) come from
 * the accelerometer while the orientation is locked: turning the device away from the locked
 * orientation offers to unlock it for 3 seconds.
 */
final class LockHandler extends Handler {
    final ComicActivity activity;

    LockHandler(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.hideLockPanel();
            break;
        case 1:
        case 2:
            if (activity.settingContent == null || activity.lockPanel == null) {
                break;
            }
            int locked = activity.settingContent.getScreenOrientation();
            if ((msg.what == 1 && locked == 1) || (msg.what == 2 && locked == 0)) {
                activity.showLockPanel(false);
                if (activity.lockTimer != null) {
                    activity.lockTimer.cancel();
                }
                activity.lockTimer = new Timer();
                activity.lockTimer.schedule(new LockTimerTask(activity), 3000L);
            }
            break;
        default:
            break;
        }
    }
}
