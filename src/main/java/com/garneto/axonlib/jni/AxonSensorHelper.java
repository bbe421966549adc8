/*
 * Registers one static listener on the default accelerometer and passes each x, y, z reading with
 * its timestamp to native code. init needs AxonBaseActivity.gActivity to be set and starts the
 * readings at once. pauseSensor and resumeSensor then stop and restart them, and both do nothing
 * before init.
 */
package com.garneto.axonlib.jni;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Hands the accelerometer's readings to the engine.
 */
public class AxonSensorHelper
{
    static SensorManager sSensorManager;
    static Sensor sAccelerometer;

    static final SensorEventListener sListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // The timestamp is the sensor event's nanosecond time, passed unchanged.
            nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    public static void init()
    {
        sSensorManager = (SensorManager) AxonBaseActivity.gActivity.getSystemService(Context.SENSOR_SERVICE);
        // null on devices without an accelerometer; resumeSensor then registers nothing and no
        // readings arrive.
        sAccelerometer = sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        resumeSensor();
    }

    public static void pauseSensor()
    {
        if (sSensorManager != null)
            sSensorManager.unregisterListener(sListener);
    }

    public static void resumeSensor()
    {
        if (sSensorManager != null && sAccelerometer != null)
            sSensorManager.registerListener(sListener, sAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
