package com.nd.android.pandareader.shakeshare;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener: a change between two readings whose squared size passes the threshold
 * counts as a shake. Repeated shakes are throttled by the page.
 */
final class ShakeSensorListener implements SensorEventListener {
	/** Squared change in m/s²; gravity alone gives about 96. */
	static final float SHAKE_THRESHOLD = 200F;

	private final ShakeCallback callback;
	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean hasLast;

	ShakeSensorListener(ShakeCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			float dx = x - lastX;
			float dy = y - lastY;
			float dz = z - lastZ;
			if (dx * dx + dy * dy + dz * dz > SHAKE_THRESHOLD) {
				callback.onShake();
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
