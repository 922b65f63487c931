/*
 * Redraws a ColorPickerActivity's color picker when message 2100 arrives, restoring the picker
 * from the colors, positions and points fields the activity holds.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Handler;
import android.os.Message;

/**
 * 色板刷新处理器
 * 
 */
final class PickerRefreshHandler extends Handler {

    /**
     * 上下文对象
     */
    final ColorPickerActivity picker;

    PickerRefreshHandler(ColorPickerActivity colorPickerActivity) {
        super();
        this.picker = colorPickerActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        // Other message codes and a null picker are ignored. restoreState runs before invalidate,
        // so the redraw uses the restored state.
        if (msg.what == 2100 && picker.colorPicker != null) {
            picker.colorPicker.restoreState(picker.colors, picker.positions,
                picker.points);
            picker.colorPicker.invalidate();
        }
    }
}
