/*
 * Timer task that forwards each tick to textDraw.onTimer and skips ticks while the activity has no
 * textDraw.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.TimerTask;

final class AutoSaveTimerTask extends TimerTask {
    final TextViewerActivity activity;
    AutoSaveTimerTask(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.textDraw != null) {
            this.activity.textDraw.onTimer();
        }
    }
}
