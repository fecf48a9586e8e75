/*
 * Detects a shake from the linear-acceleration sensor and calls the listener at most once per two
 * seconds. setEnabled registers or removes one shared SensorEventListener with the SensorManager.
 * The callback checks only the z-axis and keeps all cooldown state in fields, so detection resets
 * only through the passage of time.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.obbedex.services.external.hex.MumuLogger;

@SuppressWarnings("FieldCanBeLocal")
public class ShakeDetector {


    /**
     * Starts at construction time, so motion in the first two seconds after creation is ignored.
     */
    private long lastShakeTime = SystemClock.elapsedRealtime();
    private final ShakeListener listener;
    private boolean shaking = false;
    private final SensorEventListener sensorListener;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    long currentTime = SystemClock.elapsedRealtime();
                    // After a reported shake, events are dropped until more than 2000 ms have
                    // passed, then the latch clears. Nothing in this class sets lastShakeTime back
                    // to -1.
                    if (shaking) {
                        if (lastShakeTime == -1 || currentTime - lastShakeTime > 2000) {
                            shaking = false;
                        } else {
                            return;
                        }
                    }
                    if (event == null || event.values.length < 3) return;
                    // Only a z-axis reading of at least 10 or at most -10 counts. For example 9.5
                    // is ignored and -12 qualifies.
                    if (event.values[2] > -10.f && event.values[2] < 10.f) {
                        return;
                    }
                    // Second guard for the same two-second window; it applies even when no latch
                    // is set, such as right after construction.
                    if (lastShakeTime != -1 && currentTime - lastShakeTime <= 2000) {
                        return;
                    }
                    lastShakeTime = currentTime;
                    if (listener != null) {
                        // The latch and timestamp are only acted on when a listener exists, though
                        // the timestamp advances either way.
                        shaking = true;
                        listener.onShake();
                    }
                } catch (Exception e) {
                    MumuLogger.logException(e);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * Enabling registers on the default linear-acceleration sensor at normal delay; disabling
     * unregisters from all sensors. Errors are logged, not thrown.
     */
    public void setEnabled(Context context, boolean enabled) {
        if (context == null) return;
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorListener != null) {
                if (enabled) {
                    Sensor gsensor = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    sm.registerListener(sensorListener, gsensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    sm.unregisterListener(sensorListener);
                }
            }
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    public interface ShakeListener {
        void onShake();
    }
}
