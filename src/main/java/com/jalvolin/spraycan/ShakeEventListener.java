package com.jalvolin.spraycan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and tells its OnShakeListener when a reading shows a shake: an
 * acceleration well beyond the gravity that a phone at rest reads.
 */
public class ShakeEventListener implements SensorEventListener {
    /** How many times gravity a reading must reach to count as a shake. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private OnShakeListener mShakeListener;

    public interface OnShakeListener {
        public void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if(gForce > SHAKE_THRESHOLD_GRAVITY)
            mShakeListener.onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
