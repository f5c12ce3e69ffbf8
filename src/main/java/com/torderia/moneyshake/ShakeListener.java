/*
 * Detects shakes from the accelerometer: start registers this listener at game rate if the device
 * has that sensor, and stop unregisters it. A reading that comes less than 70 ms after the last
 * accepted one is dropped; otherwise its change from the previous accepted reading, per
 * millisecond and scaled by 10000, is compared with 3000, and onShake fires at or above it.
 */
package com.torderia.moneyshake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// 摇一摇监听：两次读数间加速度变化足够快时回调onShake
public class ShakeListener implements SensorEventListener {
	// 速度阈值，加速度变化量/间隔毫秒*10000
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测的最小间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;

	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * All start at zero, and lastUpdateTime too, so the first reading is measured against (0,0,0)
	 * over a very long interval and gives a speed near zero.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		mContext = context;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor service or accelerometer nothing is registered and onShake never fires.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: (30,30,30) arriving 100 ms after (0,0,9.8) gives sqrt(900+900+408.04) ≈ 46.99,
		// and 46.99 / 100 * 10000 ≈ 4699, which reaches 3000.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
