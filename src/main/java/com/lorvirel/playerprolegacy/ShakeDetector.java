/*
 * Evaluates accelerometer events against a low-pass filtered baseline. An event is only evaluated
 * once more than cooldownNanos has passed since the last evaluated one, and an action stretches
 * that gap to 500 ms for one round. A swing in deltaX beyond the threshold calls next or prev, and
 * a steady face-down reading calls pause.
 */
package com.lorvirel.playerprolegacy;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer events into playback actions. A sideways flick goes to the next or the
 * previous track, and holding the device screen down pauses.
 */
final class ShakeDetector implements SensorEventListener
{
    private float prevDeltaX;
    private float deltaX;
    private float deltaY;
    private float deltaZ;
    private float smoothedX;
    private float smoothedY;
    private float smoothedZ;
    private int lowerThreshold;
    private int upperThreshold;
    private long lastTimestamp;
    /**
     * Event-timestamp gap in nanoseconds: 100000000 (100 ms) normally, 500000000 (500 ms) right
     * after an action.
     */
    private long cooldownNanos;
    private float deltaDiff;

    private boolean shakeEnabled;
    private boolean tiltEnabled;

    final MediaPlaybackService service;

    public ShakeDetector(MediaPlaybackService service, boolean shakeEnabled,
            int threshold, boolean tiltEnabled)
    {
        this.service = service;
        cooldownNanos = 100000000L;
        this.shakeEnabled = shakeEnabled;
        setThreshold(threshold);
        this.tiltEnabled = tiltEnabled;
    }

    public void setThreshold(int threshold)
    {
        lowerThreshold = -threshold;
        upperThreshold = threshold;
    }

    public void setShakeEnabled(boolean shakeEnabled)
    {
        this.shakeEnabled = shakeEnabled;
    }

    public boolean getShakeEnabled()
    {
        return this.shakeEnabled;
    }

    public void setTiltEnabled(boolean tiltEnabled)
    {
        this.tiltEnabled = tiltEnabled;
    }

    public boolean getTiltEnabled()
    {
        return this.tiltEnabled;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        final float GRAVITY = 9.80665f;

        // This is a simple low pass filter to smooth out the raw accelerometer
        // readings.
        smoothedX = 0.8f * smoothedX + 0.19999999f * event.values[0];
        // Y and Z are only filtered while tilt is on, so they keep stale values until it is
        // enabled.
        if (tiltEnabled)
        {
            smoothedY = 0.8f * smoothedY + 0.19999999f * event.values[1];
            smoothedZ = 0.8f * smoothedZ + 0.19999999f * event.values[2];
        }

        // lastTimestamp moves only when an event is evaluated, so skipped events never extend the
        // wait.
        if ((event.timestamp - lastTimestamp) > cooldownNanos)
        {
            cooldownNanos = 100000000L;
            prevDeltaX = deltaX;

            // Example: smoothedX 0 and a reading of 10 give smoothedX 2 and deltaX 8.
            deltaX = event.values[0] - smoothedX;
            // Check for left right detection
            if (shakeEnabled && prevDeltaX != 0)
            {
                // With threshold 5, deltaX going from -3 to 4 gives 7, above 5, so next is called;
                // the mirror case calls prev.
                deltaDiff = deltaX - prevDeltaX;
                if (deltaDiff > upperThreshold)
                {
                    service.next(true);
                    cooldownNanos = 500000000L;
                    // Zeroed deltas make the next evaluated event only a new baseline, as the
                    // prevDeltaX != 0 check skips it.
                    prevDeltaX = 0;
                    deltaX = 0;
                }
                else if (deltaDiff < lowerThreshold)
                {
                    service.prev();
                    cooldownNanos = 500000000L;
                    prevDeltaX = 0;
                    deltaX = 0;
                }
            }
            // Upside-down detection: the smoothed Z axis is close to -g and
            // the current readings stay near the smoothed values.
            if (tiltEnabled && Math.abs(deltaX) < 6 &&
                    (Math.abs(smoothedZ + GRAVITY) < 1.8f))
            {
                // Reached when smoothedZ lies within 1.8 of -9.80665 and deltaX is under 6; Y and
                // Z must also be within 6 of their filtered values.
                deltaY = event.values[1] - smoothedY;
                if (Math.abs(deltaY) < 6)
                {
                    deltaZ = event.values[2] - smoothedZ;
                    if (Math.abs(deltaZ) < 6)
                    {
                        service.pause();
                        cooldownNanos = 500000000L;
                        prevDeltaX = 0;
                        deltaX = 0;
                    }
                }
            }
            lastTimestamp = event.timestamp;
        }
    }
}
