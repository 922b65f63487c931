package com.nd.android.pandareader.common;

import android.view.View;

/**
 * A tap on the brightness panel keeps it up: the 3 s auto-hide starts again.
 */
final class PanelClickListener implements View.OnClickListener {
    final BrightnessController brightnessController;

    PanelClickListener(BrightnessController controller) {
        this.brightnessController = controller;
    }

    @Override
    public final void onClick(View view) {
        if (brightnessController.autoHideHandler.hasMessages(0x663)) {
            brightnessController.autoHideHandler.removeMessages(0x663);
        }
        brightnessController.autoHideHandler.sendEmptyMessageDelayed(0x663, 3000);
    }
}
