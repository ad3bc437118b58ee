/*
 * Blinks the camera torch for as long as the service runs. onCreate opens the camera and creates
 * the timer. Each start command goes to startNoti, which begins toggling the torch every 400 ms on
 * the main thread. onDestroy cancels the timer, turns the torch off and releases the camera. The
 * flags isFlashOn and isBlinking are shared between the posted toggles and these lifecycle
 * methods.
 */
package lanrotix.discolight.CallNoti;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LEDNotiService extends Service {

    private Camera camera;
    private boolean isFlashOn;
    private boolean isBlinking;
    /**
     * Static, so each new instance of the service replaces it in onCreate.
     */
    private static Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // A camera held by another app or screen can't be opened; camera then stays null and
        // nothing blinks.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startNoti();
        // The system does not recreate the service on its own after the process is killed; only a
        // new start command from the receiver starts blinking again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // The torch is turned off first because releaseCamera keeps a camera whose torch is still
        // on.
        if (isFlashOn)
            turnOff();
        
        releaseCamera();
        
    }
    
    private void startNoti() {

        // Ringing may be broadcast more than once; the torch is already blinking after the first.
        if (isBlinking)
            return;
        isBlinking = true;
        // The delay is 0 and the period 400 ms, so the first toggle lights the torch at once. It
        // then stays on for 400 ms and off for 400 ms, a full blink every 800 ms.
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {

                        // Timer tasks run on the timer's own thread, so each toggle is posted to
                        // the main looper, where onDestroy also runs and reads the same flags.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFlashOn) {
                                    turnOff();
                                }
                                else {
                                    turnOn();
                                }
                            }
                        });

                    }
                },
                0,
                400);
    }
    
    private void turnOn() {
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            isFlashOn = true;
            // Logs every turn-on at error level with a fixed tag.
            Log.e("Check this out", "Turnon Called");
        }
    }
    
    private void turnOff() {
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            isFlashOn = false;
        }

    }

    private void releaseCamera() {

        if (camera != null && !isFlashOn) {
            camera.release();
            // A toggle posted before the timer was cancelled then finds no camera.
            camera = null;
        }
    }

}
