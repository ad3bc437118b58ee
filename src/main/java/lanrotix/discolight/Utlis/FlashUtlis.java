/*
 * Drives the camera torch and the screen colours for the main screen's effects: a text flash that
 * toggles every 150 ms, a strobe at the stored speed, a police mode that toggles every 600 ms, and
 * flashing on shakes. Each timed effect has its own Timer, whose tasks post a toggle to the
 * activity's UI thread, so context must be the CMainActivity. Every path ends in turnOn or
 * turnOff, which share isFlashOn so that the next toggle knows which way to go. When updateFlash
 * allows it, those two methods also paint the container and the icon bar. The camera is opened in
 * the constructor only if the camera permission is already granted; until then camera stays null
 * and the torch is never switched.
 */
package lanrotix.discolight.Utlis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lanrotix.discolight.CMainActivity;
import lanrotix.discolight.Other.ShakeDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashUtlis {

    /**
     * Helper Classes
     */
    private ShakeDetector shakeDetector;
    private SensorManager mSensorManager;
    private PereferencesUtlis pereferencesUtlis;
    
    /**
     * Views
     */
    private LinearLayout main_icons;
    private RelativeLayout container;

    /**
     * Flash Stuff
     */
    public Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Colour strings for random mode; turnOn shuffles the list in place and uses the first entry.
     */
    private List<String> colors = new ArrayList<>();
    private Context context;
    private boolean hasFlash;
    private boolean isFlashOn = false;
    private boolean isPolice = false;
    private Timer police;
    private Timer strobe;
    private Timer timer;
    /**
     * True only between listenforShakes and stopListeningShakes; it makes turnOn pick a random
     * colour.
     */
    public boolean isRandom = false;
    /**
     * Holds the screen-flash preference as of the last updateFlash() call. When it is false,
     * turnOn and turnOff switch only the torch and leave the background alone.
     */
    private boolean updateFlash = true;

    public FlashUtlis(Context context, LinearLayout main_icons, RelativeLayout container, PereferencesUtlis pereferencesUtlis) {
        this.context = context;
        this.main_icons = main_icons;
        this.container = container;
        this.pereferencesUtlis = pereferencesUtlis;
        hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector();
        addRandomColors();

        // Up to API 22 the camera permission is granted at install, so the camera is opened
        // directly. From API 23 it is requested at runtime with request code 0 when missing, and
        // camera stays null until cameraStuff runs after a grant.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cameraStuff();
        }
        else {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraStuff();
            }
            else {
                ActivityCompat.requestPermissions((AppCompatActivity)context, new String[] {Manifest.permission.CAMERA},0);
            }
        }

        setUpShake();
    }

    public void cameraStuff()
    {
        // Camera.open() returns null on a device without a back-facing camera, so camera 0 is
        // tried next. An exception from either call, for example when the camera is in use, leaves
        // camera null.
        try {
            camera = Camera.open();
            if (camera == null) {
                camera = Camera.open(0);
            }
        } catch (Exception e) {
        }
        if (camera != null)
            cameraParameters = camera.getParameters();
    }
    
    private void setUpShake() {
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void noShake() {
                if (isFlashOn) {
                    turnOff(true);
                }
            }
            
            @Override
            public void onShake() {
                if (!isFlashOn) {
                    turnOn(true);
                }
            }
        },pereferencesUtlis.getShakeSense()/10.0F);
    }
    
    private void addRandomColors() {
        colors.add("#FF1741CC");
        colors.add("#FFD2BF0E");
        colors.add("#FF25DC0D");
        colors.add("#FFB31D1D");
        colors.add("#FFDC5D0E");
        colors.add("#FFD8E210");
        colors.add("#FFB31D84");
        colors.add("#FFDA080C");
    }

    public void startTextFlash() {
        timer = new Timer();

        // A 150 ms period gives 150 ms on and 150 ms off, starting with the torch on.
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        ((CMainActivity)context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A toggle posted before stopTextFlash does nothing.
                                        if (timer == null)
                                            return;
                                        if (isFlashOn)
                                            turnOff(true);
                                        else
                                            turnOn(true);
                                    }

                                }
                        );
                    }
                },
                0,
                150);
    }

    public void stopTextFlash() {
        // timer is null if startTextFlash never ran or was stopped; the torch is turned off
        // either way.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        turnOff(true);
    }

    private void setBackgroundColor(int color)
    {
        container.setBackgroundColor(color);
        main_icons.setBackgroundColor(color);
    }

    public void startStrobe() {
        // Read once per start, so a changed speed applies on the next startStrobe. A speed of 0
        // runs at 1 ms, because scheduleAtFixedRate rejects a period of 0 or less.
        int speed = Math.max(1, pereferencesUtlis.getStrobeSpeed());
        strobe = new Timer();
        strobe.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        ((CMainActivity)context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A toggle posted before stopStrobe does nothing.
                                        if (strobe != null)
                                            toggleFlashLight();
                                    }

                                }
                        );
                    }
                },
                0,
                speed);
    }

    public void stopStrobe() {
        turnOff(false);
        strobe.cancel();
        strobe = null;
    }


    public void startPolice()
    {
        // Without a flash, no timer is created and isPolice stays false.
        if (hasFlash) {
            police = new Timer();
            isPolice = true;
            // While isPolice is set, turnOn paints one fixed colour and turnOff paints another, so
            // the screen alternates in step with the torch every 600 ms.
            police.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            ((CMainActivity) context).runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A toggle posted before stopPolice does nothing.
                                            if (police == null)
                                                return;
                                            if (isFlashOn)
                                                turnOff(true);
                                            else
                                                turnOn(true);
                                        }
                                    }
                            );
                        }
                    },
                    0,
                    600);
        }
    }

    public void stopPolice() {
        isPolice = false;
        turnOff(true);
        // police is null when startPolice found no flash.
        if (police != null)
            police.cancel();
        police = null;
    }

    public void listenforShakes() {
        // Set before the listener is registered, so the very first shake already uses a random
        // colour.
        isRandom = true;
        mSensorManager.registerListener(shakeDetector, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }
    
    public void stopListeningShakes() {
        mSensorManager.unregisterListener(shakeDetector);
        isRandom = false;
    }
    
    public void turnOn(boolean updateColor) {

        // The isFlashOn guard turns a repeated turnOn into a no-op, so the colour is not
        // reshuffled while the torch is lit.
        if (camera != null && !isFlashOn){

            if (updateFlash) {

                // The stored colour is applied first and can then be overridden. In shake mode
                // with updateColor true, the stored colour is set and at once replaced by the
                // shuffled first entry.
                if (updateColor && !isPolice)
                    setBackgroundColor(pereferencesUtlis.getColor());

                if (isPolice)
                    setBackgroundColor(Color.parseColor("#385fdf"));

                else if (isRandom) {
                    Collections.shuffle(colors);
                    setBackgroundColor(Color.parseColor(colors.get(0)));
                }
            }

            // Parameters are fetched fresh each time instead of reusing the copy from cameraStuff.
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            isFlashOn = true;
        }
    }

    public void turnOff(boolean update) {

        if (camera != null) {
            if (updateFlash) {
                // Outside police mode, update chooses whether the background is reset to a fixed
                // colour. Police mode always paints its own off colour.
                if (update && !isPolice)
                    setBackgroundColor(Color.parseColor("#121111"));

                if (isPolice)
                    setBackgroundColor(Color.parseColor("#b31d1d"));
            }

            cameraParameters = camera.getParameters();
            if (cameraParameters != null) {
                // Parameters are written only when the torch is actually on. isFlashOn is cleared
                // even when there is no camera.
                // A camera without a flash has no flash mode.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                }
            }
        }
        isFlashOn = false;
    }

    public void releaseCamera() {

        if (camera != null) {
            camera.release();
        }
    }

    public void toggleFlashLight() {
        // The strobe reaches the torch only through this method, so on a device without a flash
        // the strobe timer runs but nothing changes.
        if (hasFlash) {
            if (isFlashOn)
                turnOff(true);
            else
                turnOn(true);
        }
    }

    public void updateFlash() {
        // Must be called to pick up a changed screen-flash preference; before the first call,
        // updateFlash is true.
        updateFlash = pereferencesUtlis.getIsFlashEnabled();
    }
}
