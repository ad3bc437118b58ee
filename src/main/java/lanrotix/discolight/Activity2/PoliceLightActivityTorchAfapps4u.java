/*
 * Runs a police-light screen at full brightness: once created it plays a looping siren, starts the
 * background animation and blinks the camera torch. Below API 23 the blinking comes from a thread
 * running the runner from PoliceRunnerTorchAfapps4u.getInstance() after a camera probe; from API
 * 23 a TestAsync task switches the torch with CameraManager and, when it finishes, starts its
 * successor, forming a chain. Lifecycle callbacks come in pairs: onPause releases the siren and
 * onResume recreates it, while onStop stops the runner and cancels the task and onRestart starts
 * the blinking again.
 */
package lanrotix.discolight.Activity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanrotix.discolight.R;

import java.io.IOException;

public class PoliceLightActivityTorchAfapps4u extends Activity {
  private static final String TAG = PoliceLightActivityTorchAfapps4u.class.getSimpleName();
  AudioManager audio; 				/* for controlling volume */
  Handler handler;
	MediaPlayer mp; 					/* For controling sound from mobile */
	Camera cam ; 						/* for controlling flash from mobile */
	Thread runnerThread; 							/* runs the flash runner */
	TextView tv1,tv2;
	AnimationDrawable anim; 			/* animation drawable is declared for animation */
	Camera.Parameters params;
	Camera camera ;
	PoliceRunnerTorchAfapps4u runner; 	/* runnable class object is created  */
	private String mCameraId;
	private CameraManager objCameraManager;
	/**
	 * 1 on API 23 and up, where the TestAsync chain drives the torch; 2 below, where the runner
	 * thread does.
	 */
	int versionCheck;
	/**
	 * Set by onPause when it has released the siren, so onResume knows it must build a new player.
	 */
	boolean isSirenReleased;
	public final Handler mHandler = new Handler();
	@SuppressLint({ "WrongConstant", "NewApi" })
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.police_activity_afapps4u);

		ImageView imgpolice = (ImageView) findViewById(R.id.img_pls_lightAfapps);

		imgpolice.setBackgroundResource(R.drawable.police_anim_torch_afapps4u);

		handler = new Handler();
		// Created up front so onStop and onDestroy have a task to cancel on either path.
		torchTask = new TestAsync();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			versionCheck = 1;
		} else
			versionCheck = 2;
		
		// The frames come from the background set on the ImageView above; the animation methods
		// start it later.
		anim = (AnimationDrawable) imgpolice.getBackground();
		tv1 = (TextView) findViewById(R.id.TextView02);
		tv2 = (TextView) findViewById(R.id.TextViewHW2Afapps);

    runner=PoliceRunnerTorchAfapps4u.getInstance();
		runner.controller=this;

	 
		 
	audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The siren plays on the music stream, so that stream is unmuted here.
		audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
		

	if(versionCheck==2)
		{
			// The probe is skipped while the runner is already running.
			if(!runner.isRunning)
			{
				try {
						cam = Camera.open();
						try {
							// A dummy SurfaceTexture is attached as the preview target; an
							// IOException here is only printed.
							cam.setPreviewTexture(new SurfaceTexture(0));
						} catch (IOException e) {
							e.printStackTrace();
							
						}
						// With no camera, the nocamera text is shown and onCreate returns before
						// the siren, animation or runner start, which leaves mp null.
						if (cam==null) {
							TextView t=(TextView)findViewById(R.id.TextView01Afapps);
							t.setVisibility(View.VISIBLE);
							t.setText(R.string.nocamera);
						 
							
							return;  }
						// The probe camera is released before the runner thread is started.
						cam.release();
						
				  } catch (RuntimeException e) {
				
					TextView t=(TextView)findViewById(R.id.TextView01Afapps);
					t.setVisibility(View.VISIBLE);
					t.setText(R.string.nocamera);
					
					Toast.makeText(getApplicationContext(),
						"Error connecting to camera flash.", Toast.LENGTH_LONG).show();
				    return;
					}
				}
			animationStartWithRunner();
		}
		else
		{
			objCameraManager =(CameraManager) getSystemService(Context.CAMERA_SERVICE);
			try {
			// The first camera ID reported by the system is the one the torch tasks switch.
			mCameraId=objCameraManager.getCameraIdList()[0];
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
			
			// Starts the self-repeating torch chain, then the siren and the animation.
			torchTask.execute() ;
		animationStart();
		}
		
	}

	@Override
	protected void onStop()
	{
		// Stops the runner and cancels the current task; a cancelled AsyncTask skips
		// onPostExecute, so the chain of torch tasks ends here.
		runner.requestStop=true;
		torchTask.cancel(true);
		super.onStop();
		 
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, the siren is stopped and released and the torch task
		// cancelled; any exception is printed.
		try {
		if(mp!=null) 
			{
				mp.stop();
				mp.release();
				torchTask.cancel(true);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop ended the torch; back on the screen it blinks again, as onCreate started it.
		if (versionCheck == 1) {
			torchTask = new TestAsync();
			torchTask.execute();
		} else if (mp != null) {
			runner.requestStop = false;
			runnerThread = new Thread(runner);
			runnerThread.start();
		}
	}
	@Override
protected void onResume()
{
	super.onResume();
	// onPause released the siren; it loops again once the screen is back.
	if (isSirenReleased) {
		isSirenReleased = false;
		mp = MediaPlayer.create(PoliceLightActivityTorchAfapps4u.this, R.raw.police_soundafapps);
		mp.setLooping(true);
		mp.start();
	}
}
	@Override
	protected void onPause()
	{
		
		// The player is released before super.onPause, and the flag is set only if a player
		// existed.
		if(mp!=null) {
			mp.release();
			isSirenReleased = true;
		}
		super.onPause();
	 
	 
	}



public static boolean isloaded=true;

  @SuppressLint("WrongConstant")
  public void showMessage() {
		// Reads and then clears the runner's pending error so each message is toasted once; an
		// empty string means nothing to show.
		String err=runner.errorMessage;
		runner.errorMessage="";
		if (!err.equals("")) {
			Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
		}
	}	

public void animationStart() {
	 
	// Brightness goes to full, then the siren loops and the animation starts; on this path the
	// torch chain is started separately by onCreate.
	WindowManager.LayoutParams layout = getWindow().getAttributes();
	layout.screenBrightness = 1F;
	getWindow().setAttributes(layout);
									
		mp = MediaPlayer.create(PoliceLightActivityTorchAfapps4u.this, R.raw.police_soundafapps);
		mp.setLooping(true);

														mp.start();

														
		anim.start(); 
	 
		}
TestAsync torchTask;
	public void animationStartWithRunner() {

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
		mp = MediaPlayer.create(PoliceLightActivityTorchAfapps4u.this, R.raw.police_soundafapps);
		mp.setLooping(true);
		mp.start();
		
		
		anim.start();
		// Besides what animationStart does, a new Thread runs the runner to blink the torch.
		runnerThread = new Thread(runner);
		runnerThread.start();
		
		}
@Override
protected void onDestroy() {
	torchTask.cancel(true);
	super.onDestroy();
}
	@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
	class TestAsync extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Switches the torch on and then off, each in its own try, so the off call still
				// runs when the on call fails.
				objCameraManager.setTorchMode(mCameraId, true);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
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
			// keep blinking: schedule the next torch cycle
			torchTask = new TestAsync();
			torchTask.execute() ;
		}

	}
}
