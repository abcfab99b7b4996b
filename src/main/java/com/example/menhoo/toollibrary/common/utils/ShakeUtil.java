/*
 * Detects shakes from the accelerometer. start registers this object for sensor events. Each
 * event's total acceleration minus standard gravity is compared with a threshold, and a qualifying
 * event calls the subclass's onShake at most once per interval. stop unregisters this listener
 * from all sensors.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇，start 开始监听，stop 停止，摇动时回调 onShake
 */
public abstract class ShakeUtil implements SensorEventListener {

    // 加速度(去掉重力)超过此值算一次摇动
    private static final float SHAKE_THRESHOLD = 15f;
    // 两次摇动的最小间隔
    private static final long SHAKE_INTERVAL = 1000;

    private SensorManager sensorManager;
    private long lastShakeTime;

    public ShakeUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // Registers nothing when the device has no accelerometer, so onShake never fires.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The magnitude of the acceleration vector minus gravity is near 0 at rest; taking abs()
        // also catches sharp drops below gravity.
        double a = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first event over the threshold always fires.
        if (Math.abs(a) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public abstract void onShake();
}
