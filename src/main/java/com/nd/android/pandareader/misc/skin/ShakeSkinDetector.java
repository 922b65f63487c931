/*
 * Switches the app skin when the accelerometer reports a shake. Each event is compared with the
 * previous reading, and a squared change above the threshold can switch the skin. The switch also
 * needs shake changes enabled in settings, no pending block, and at least five seconds since the
 * last change; the listener is then notified. Setting a listener blocks changes for two seconds
 * until ResetHandler clears the shared static flag.
 */
package com.nd.android.pandareader.misc.skin;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareaderlib.util.Logger;

public final class ShakeSkinDetector implements SensorEventListener {
    private float currentX;
    private float currentY;
    private float currentZ;
    private final int modeOff;
    private final int modeOn;
    private final int modeAuto;
    private float lastX;
    private float lastY;
    private float lastZ;
    private Handler handler;
    private int shakeThreshold;
    private SkinChangeListener skinListener;
    /**
     * skinChangePending and lastShakeTime are static, so every detector instance shares them.
     */
    static int SHAKE_MESSAGE = 1260;
    static boolean skinChangePending;
    private static long lastShakeTime = 0L;

    public ShakeSkinDetector() {
        modeOff = 0;
        modeOn = 1;
        modeAuto = 2;

        handler = new ResetHandler(this);

        // Compared with the sum of squared axis changes, so a change of about 11 on one axis is
        // enough (11² = 121).
        shakeThreshold = 120;
    }

    public final void setSkinChangeListener(SkinChangeListener changeListener) {
        skinChangePending = true;
        // ResetHandler clears skinChangePending when this message arrives 2000 ms later.
        handler.sendEmptyMessageDelayed(SHAKE_MESSAGE, 2000L);
        skinListener = changeListener;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {

        // Type 1 is the accelerometer; events with fewer than three values return before the last
        // reading is updated.
        if (sensorEvent.sensor.getType() != 1
                || sensorEvent.values.length < 3) {
            return;
        }
        currentX = sensorEvent.values[0];
        currentY = sensorEvent.values[1];
        currentZ = sensorEvent.values[2];
        // Example: going from (0, 0, 9.8) to (10, 5, 9.8) gives 100 + 25 + 0 = 125, which is above
        // 120.
        double shake = ((currentX - lastX) * (currentX - lastX) + (currentY - lastY)
                * (currentY - lastY) + (currentZ - lastZ)
                * (currentZ - lastZ));
        if (shake > shakeThreshold) {

            Logger.debug(": " + (int) shake);
            long now = System.currentTimeMillis();
            SettingManager settings = SettingManager.getInstance();
            // at most one skin change every 5 seconds
            if (!skinChangePending && settings.isShakeChangeSkin() && ((now - lastShakeTime) >= 5000L)) {
                lastShakeTime = now;
                // A skin mode of 1 gives false, and any other mode gives true.
                boolean isOn = settings.getSkinMode() != 1;
                String result = SkinManager.switchSkin(isOn);
                if (!TextUtils.isEmpty(result)) {
                    settings.setSkinName(result);
                    if (skinListener != null) {
                        skinListener.onSkinChanged(true);
                    }
                }
            }
        }
        // The last reading is updated on every accelerometer event, so each check compares two
        // consecutive samples.
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;
    }
}
