/*
 * Handler that hides the owning brightness panel when it receives message 0x663, which the
 * controller's listeners schedule 3000 ms after each adjustment; every other message gets
 * Handler's default handling.
 */
package com.nd.android.pandareader.common;

import android.os.Handler;
import android.os.Message;

final class AutoHideHandler extends Handler {
    final BrightnessController brightnessController;

    AutoHideHandler(BrightnessController controller) {
        this.brightnessController = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Delayed auto-hide of the brightness panel
            case 0x663:
                this.brightnessController.hide();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
