/*
 * Turns accelerometer readings into shake and rest callbacks. Each event's total acceleration is
 * measured in multiples of Earth gravity and compared with a threshold passed together with the
 * listener. Nothing is reported until setOnShakeListener has been called.
 */
package lanrotix.discolight.Other;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    /*
     * The gForce must exceed this threshold.
     */
    private float shakeThresholdGravity = 1.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private OnShakeListener mListener;
    
    public interface OnShakeListener
    {
        void onShake();
        void noShake();
    }
    
    /**
     * val is in g; FlashUtlis passes the stored sensitivity divided by 10, so 17 becomes 1.7.
     */
    public void setOnShakeListener(OnShakeListener listener, float val)
    {
        shakeThresholdGravity = val;
        this.mListener = listener;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;
            // At rest the reading is about (0, 0, 9.81), which gives gForce ≈ 1.0. A reading of
            // (15, 0, 9.81) gives gX ≈ 1.53 and gZ ≈ 1.0, so sqrt(2.34 + 1.0) ≈ 1.83, which is
            // above 1.7 and fires onShake.
            float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            long now = System.currentTimeMillis();
            if (SHAKE_SLOP_TIME_MS <= now) {
                // Readings between 1.2 g and the threshold fire neither callback, so the listener
                // keeps its last state instead of flickering at the boundary.
                if (gForce > shakeThresholdGravity)
                    mListener.onShake();
                else if (1.2F > gForce)
                    mListener.noShake();
                
            }
        }
    }
}
