/*
 * Reacts to the brightness seek bar. Every progress change, by drag or by code, is applied at once
 * to the window, the buttons and the percent label, but the stored setting is written only when a
 * drag ends. A drag cancels any pending auto-hide; releasing the thumb saves the level and
 * schedules a hide 3000 ms later.
 */
package com.nd.android.pandareader.common;

import android.widget.SeekBar;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.power.SavePower;

final class BrightnessSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final BrightnessController brightnessController;

    BrightnessSeekListener(BrightnessController controller) {
        this.brightnessController = controller;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags cancel the pending hide; changes made by code (fromUser false) leave it
        // untouched.
        if (fromUser) {
            this.brightnessController.autoHideHandler.removeMessages(0x663);
        }
        BrightnessController.setThemedWindowBrightness(this.brightnessController.activity, progress);
        this.brightnessController.updateButtons(progress);
        if (this.brightnessController.percentText != null) {
            // For example, progress 64 gives 64/255*100 = 25.09, shown as "25%".
            this.brightnessController.percentText
                    .setText(String.valueOf((int) ((double) progress / 255 * 100)) + "%");
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        BrightnessController brightnessController = this.brightnessController;
        int percent = seekbar.getProgress();
        SettingManager settings = SettingManager.getInstance();
        // Uses the same mode-to-slot mapping as getCurrentBrightness (0 day, 1 night, 3
        // power-save, anything else day) and then calls SavePower.save().
        if (settings.getSavePowerMode() == SavePower.MODE_ON) {
            switch (SavePower.getInstance().getMode()) {
                case 0:
                    SavePower.getInstance().setDayScreenLight(percent);
                    break;
                case 1:
                    SavePower.getInstance().setNightScreenLight(percent);
                    break;
                case 3:
                    SavePower.getInstance().setPowerSaveLight(percent);
                    break;
                default:
                    SavePower.getInstance().setDayScreenLight(percent);
                    break;
            }
            SavePower.getInstance().save();
        } else {
            settings.setBrightness(percent);
        }
        // Removing first leaves a single pending hide, counted 3000 ms from the release.
        if (brightnessController.autoHideHandler.hasMessages(0x663)) {
            brightnessController.autoHideHandler.removeMessages(0x663);
        }
        brightnessController.autoHideHandler.sendEmptyMessageDelayed(0x663, 3000);
    }
}
