package com.nd.android.pandareader.bookread.ndb;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Reads the accelerometer and tells the resumed comic reader when the device turns: message 1
 * when it is held upright (portrait), 2 when it is held sideways (landscape). Only a change is
 * reported, and gravity must clearly favour one axis.
 */
final class SensorListener implements SensorEventListener {
    private int lastOrientation = 0;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        int orientation;
        if (y > 2 * x) {
            orientation = 1;
        } else if (x > 2 * y) {
            orientation = 2;
        } else {
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            Handler handler = ComicActivity.handlerHolder.handler;
            if (handler != null) {
                handler.sendEmptyMessage(orientation);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
