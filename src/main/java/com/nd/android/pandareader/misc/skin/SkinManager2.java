package com.nd.android.pandareader.misc.skin;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Ties the shake-to-change-skin detector to the screen in front: the screen registers when it
 * comes to the front and unregisters when it leaves, and is told when the skin or the night mode
 * changes.
 */
public final class SkinManager2 {

    private static final SkinManager2 instance = new SkinManager2();

    private SensorManager sensorManager;

    private ShakeSkinDetector detector;

    private Activity current;

    private SkinManager2() {
    }

    public static SkinManager2 getInstance() {
        return instance;
    }

    /** Listens for shakes on behalf of the screen until {@link #unregister()}. */
    public synchronized void register(Activity activity) {
        unregister();
        current = activity;
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        detector = new ShakeSkinDetector();
        if (activity instanceof SkinChangeListener) {
            detector.setSkinChangeListener((SkinChangeListener) activity);
        }
        sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void unregister() {
        if (sensorManager != null && detector != null) {
            sensorManager.unregisterListener(detector);
        }
        detector = null;
        current = null;
    }

    /** Tells the registered screen to show the current skin again. */
    public synchronized void apply() {
        if (current != null) {
            apply(current);
        }
    }

    /** Tells the screen to show the current skin again. */
    public void apply(Activity activity) {
        if (activity instanceof SkinChangeListener) {
            ((SkinChangeListener) activity).onSkinChanged(false);
        }
    }

    /**
     * Tells of a night-mode change: the screen itself when it stands alone, else the group it
     * is embedded in.
     */
    public void setNightMode(boolean night, Activity activity, boolean topLevel) {
        Activity target = topLevel || activity.getParent() == null ? activity : activity.getParent();
        if (target instanceof SkinChangeListener) {
            ((SkinChangeListener) target).onSkinChanged(night);
        }
    }
}
