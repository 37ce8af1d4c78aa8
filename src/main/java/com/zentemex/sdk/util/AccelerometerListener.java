/*
 * Reacts to sensor readings by asking WancmsSDKManager to show the float view again, passing the
 * manager's own logoutListener, whenever the absolute value on any axis exceeds SHAKE.
 */
package com.zentemex.sdk.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zentemex.sdk.WancmsSDKManager;

/**
 * 摇一摇: recycle() 收起悬浮球后, 用户仍登录时摇动手机让悬浮球重新出现
 */
public class AccelerometerListener implements SensorEventListener {
    /**
     * Threshold per axis; a phone at rest reads about 9.8 on one axis from gravity, so {1, 2, 9.8}
     * is ignored while {25, 2, 9.8} triggers.
     */
    private static final float SHAKE = 15f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        WancmsSDKManager manager = WancmsSDKManager.getInstance();
        if (manager != null && (Math.abs(values[0]) > SHAKE || Math.abs(values[1]) > SHAKE || Math.abs(values[2]) > SHAKE)) {
            manager.showFloatView(manager.logoutListener);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
