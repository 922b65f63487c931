/*
 * Clears ShakeSkinDetector's shared pending flag when its delayed SHAKE_MESSAGE arrives, so shakes
 * can change the skin again; other messages go to the default Handler.
 */
package com.nd.android.pandareader.misc.skin;

import android.os.Handler;
import android.os.Message;

final class ResetHandler extends Handler {

    final ShakeSkinDetector owner;

    ResetHandler(ShakeSkinDetector shakeSkinDetector) {
        owner = shakeSkinDetector;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == ShakeSkinDetector.SHAKE_MESSAGE) {
            ShakeSkinDetector.skinChangePending = false;
        } else super.handleMessage(msg);
    }
}
