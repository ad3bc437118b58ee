/*
 * Turns shakes of the phone into one-second bursts of disco light: accelerometer events are read
 * while the activity is in the foreground, and each strong enough shake starts the background
 * animation and flashes the camera torch. Below API 23 the torch is driven by a thread running the
 * runner from DanceRunnerTorchAfapps4u.getInstance(); from API 23 a TestAsync task toggles it with
 * CameraManager. A CountDownTimer started for each shake sets the runner's requestStop flag and
 * stops the animation one second later. The runner's errorMessage is shown and cleared by
 * showMessage, which mShowToastRunnable lets other code post through mHandler.
 */
package lanrotix.discolight.Activity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanrotix.discolight.R;

public class DanceActivityTorchAfapps4u extends Activity implements SensorEventListener {
	Thread runnerThread;
	private View view	;
	AnimationDrawable anim;			/* for animation in background while screen flashing */
	DanceRunnerTorchAfapps4u runner; 	/* separate class to run torch on mobile */
	// Device sensor Manager
	private SensorManager sensorManager; 	/* shake detector */
	// time of the last accepted shake
	private long lastUpdate ; 
	Camera cam;
	private String mCameraId;
	private CameraManager objCameraManager;
	RelativeLayout danceLayout;
	/**
	 * 1 on API 23 and up, where shakes use CameraManager.setTorchMode; 2 below, where shakes start
	 * the runner thread.
	 */
	int versionCheck;
	boolean isChecked;

	@Override
	@SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen and no-title settings come before setContentView, because
		// requestWindowFeature must be called before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dance_activity_afapps4u);
		
		Toast.makeText(DanceActivityTorchAfapps4u.this, "Please Shake Your Mobile to Start The Disco Light", Toast.LENGTH_LONG).show();
		// Created up front so onDestroy has a task to cancel even if no shake ever happened.
		torchTask = new TestAsync();

		view = findViewById(R.id.imgDanceAfapps); 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			versionCheck = 1;
		} else {
			versionCheck = 2;
		}

		/* animated background */
		danceLayout = (RelativeLayout) findViewById(R.id.mydanceLinearAfapps);
		danceLayout.setBackgroundResource(R.drawable.animation_torch_afapps4u);
		anim = (AnimationDrawable) danceLayout.getBackground();


		/* checks device acceleration */
		sensorManager = (SensorManager) getSystemService(
				Context.SENSOR_SERVICE);
		lastUpdate = System.currentTimeMillis() 	;

		runner = DanceRunnerTorchAfapps4u.getInstance();
		// controller gives the runner a reference back to this activity.
		runner.controller = this;

		// Only below API 23 and only while the runner is idle, the camera is opened and released
		// at once as a probe; a RuntimeException from Camera.open is reported with a toast instead
		// of ending the activity.
		if ((versionCheck == 2) && (!runner.isRunning)) { /* below API 23: check that the camera can be opened */


			try {
				cam = Camera.open();

				if (cam!=null) { /* releasing camera */
					cam.release();				
				}
			} catch (RuntimeException e) {
				Toast.makeText(getApplicationContext(),
						"Error connecting to camera flash.", Toast.LENGTH_LONG).show();

			}

		}



	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {

			// Every accelerometer event forces the window to full brightness before the shake
			// test.
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 1F;
			getWindow().setAttributes(layout);

			getAccelerometer(event)		;
		}

	}


	TestAsync torchTask;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void getAccelerometer(SensorEvent event) {
		float[] values = event.values; /* checks acceleration change in device */
		float x = values[0];
		float y = values[1];
		float z = values[2];
		// Squared magnitude in units of g, which avoids a square root: a phone at rest gives about
		// 1, while x = 14 m/s² with y = z = 0 gives 196 / 96.2 ≈ 2.04, which passes the threshold
		// of 2 (about 1.41 g).
		float accelerationSquared = (x * x + y * y + z * z)
				/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
		long actualTime = System.currentTimeMillis() ;
		// A shake counts only if at least 200 ms have passed since the last accepted one;
		// lastUpdate moves only on acceptance, so events inside that window are dropped.
		if ((accelerationSquared >= 2)
				&& (actualTime - lastUpdate >= 200)) {
			lastUpdate = actualTime ;

			/* on shake, flash the torch along with the background animation */ 

			if (versionCheck == 2) {
				blinkWithRunner();
			} else {
				blinkWithCameraManager();
			}

			// Each shake schedules its own one-second timer; the 100 ms ticks do nothing, and
			// onFinish asks the runner to stop and halts the animation.
			new CountDownTimer(1000, 100) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {

					runner.requestStop = true;
					anim.stop();

				}
			}.start() ;
			}

		}

	@SuppressLint("WrongConstant")
	public void showMessage() {
		// Reads and then clears the pending error so each message is toasted once; an empty string
		// means there is nothing to show.
		String err=runner.errorMessage;
		runner.errorMessage="";
		if (!err.equals("")) {
			Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
		}
	}

	class ShowMessageRunnable implements Runnable {
		@Override
		public void run() {
			showMessage();

		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it, such
	 * as mShowToastRunnable, run where Toasts may be shown.
	 */
	public final Handler mHandler = new Handler();
	public final Runnable mShowToastRunnable = new ShowMessageRunnable();

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only between onResume and onPause keeps shakes from firing while the screen is
		// not in front.
		sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);

	}

	private void blinkWithRunner() {
		anim.start();
		// A new Thread wraps the same runner object on every shake.
		runnerThread = new Thread(runner);
		runnerThread.start();
	}

	public static boolean isloaded=true;

	@SuppressLint("WrongConstant")
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void blinkWithCameraManager() {

		objCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			// The first camera ID reported by the system is used, and it is looked up again on
			// each shake.
			mCameraId = objCameraManager.getCameraIdList()[0];
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		// A fresh task each time, since an AsyncTask instance can be executed only once.
		torchTask = new TestAsync();
		torchTask.execute();
		anim.start();
	}

	class TestAsync extends AsyncTask<Void, Void, Void> {

		@Override
		@RequiresApi(api = Build.VERSION_CODES.M)
		protected Void doInBackground(Void... params) {
			try {
				// Two on/off cycles issued back to back give a short double flash; any exception
				// is printed and the remaining calls are skipped.
				objCameraManager.setTorchMode(mCameraId, true);
				objCameraManager.setTorchMode(mCameraId, false);
				objCameraManager.setTorchMode(mCameraId, true);
				objCameraManager.setTorchMode(mCameraId, false);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a task that is still switching the torch.
		torchTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
