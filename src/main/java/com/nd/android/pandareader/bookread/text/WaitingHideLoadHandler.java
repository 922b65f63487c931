/*
 * For any message, hides the activity's waiting indicator and then shows the owner's reward
 * recommend view; the message code and payload are ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class WaitingHideLoadHandler extends Handler {
    final ReadPanelController owner;

    WaitingHideLoadHandler(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        owner.activity.hideWaiting();
        owner.showRewardRecommend();
    }
}
