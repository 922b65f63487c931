/*
 * Handles taps on the minus button and its surrounding panel. It lowers the current level by 10,
 * floored at 0, and stores it in the slot chosen by save-power mode. It then moves the seek bar
 * and restarts the 3000 ms auto-hide.
 */
package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.power.SavePower;

final class DecreaseClickListener implements View.OnClickListener {
    final BrightnessController brightnessController;

    DecreaseClickListener(BrightnessController controller) {
        this.brightnessController = controller;
    }

    @Override
    public final void onClick(View view) {
        // For example, level 100 becomes 90 and level 5 becomes -5, which is raised to 0.
        int brightness = this.brightnessController.getCurrentBrightness() - 10;
        if (brightness <= 0) {
            brightness = 0;
        }
        BrightnessController brightnessController = this.brightnessController;
        SettingManager settings = SettingManager.getInstance();
        // Uses the same slot mapping as getCurrentBrightness, so the next read returns this value.
        if (settings.getSavePowerMode() == SavePower.MODE_ON) {
            switch (SavePower.getInstance().getMode()) {
                case 0:
                    SavePower.getInstance().setDayScreenLight(brightness);
                    break;
                case 1:
                    SavePower.getInstance().setNightScreenLight(brightness);
                    break;
                case 3:
                    SavePower.getInstance().setPowerSaveLight(brightness);
                    break;
                default:
                    SavePower.getInstance().setDayScreenLight(brightness);
                    break;
            }
            SavePower.getInstance().save();
        } else {
            settings.setBrightness(brightness);
        }
        // setProgress triggers BrightnessSeekListener, which updates the window, the buttons and
        // the label but stores nothing, so the value has to be stored above.
        if (this.brightnessController.seekBar != null) {
            this.brightnessController.seekBar.setProgress(brightness);
        }
        // Clearing first keeps exactly one hide pending, counted from this tap.
        if (brightnessController.autoHideHandler.hasMessages(0x663)) {
            brightnessController.autoHideHandler.removeMessages(0x663);
        }
        brightnessController.autoHideHandler.sendEmptyMessageDelayed(0x663, 3000);
    }
}
