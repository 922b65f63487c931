/*
 * For any message, hides the activity's waiting indicator and then shows the owner's note
 * recommend view, ignoring the message code and payload.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

final class WaitingHideSafeHandler extends Handler {
    final ReadPanelController owner;

    WaitingHideSafeHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        owner.activity.hideWaiting();
        // The waiting indicator is already hidden, so an exception from showNoteRecommend is only
        // logged and does not reach the looper.
        try {
            owner.showNoteRecommend();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
