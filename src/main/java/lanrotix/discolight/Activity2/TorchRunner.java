package lanrotix.discolight.Activity2;

import android.hardware.Camera;

/**
 * The torch blinking that the dance and police runners share: run() blinks the torch through
 * android.hardware.Camera, every blinkMs, until requestStop is set, then releases the camera. A
 * camera that can't be used sets errorMessage and is reported through showError().
 */
abstract class TorchRunner implements Runnable {

	public volatile boolean isRunning = false;
	public volatile boolean requestStop = false;
	public volatile String errorMessage = "";
	private final long blinkMs;

	TorchRunner(long blinkMs) {
		this.blinkMs = blinkMs;
	}

	/** Called on the runner's thread after errorMessage is set. */
	abstract void showError();

	@Override
	public void run() {
		synchronized (this) {
			// A new start while the torch still blinks leaves it to the thread already running.
			if (isRunning)
				return;
			isRunning = true;
			requestStop = false;
		}
		Camera cam = null;
		try {
			cam = Camera.open();
			Camera.Parameters params = cam.getParameters();
			boolean on = false;
			while (!requestStop) {
				on = !on;
				params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				cam.setParameters(params);
				cam.startPreview();
				Thread.sleep(blinkMs);
			}
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			cam.setParameters(params);
		} catch (RuntimeException e) {
			errorMessage = "Error connecting to camera flash.";
			showError();
		} catch (InterruptedException e) {
			// Interrupted: stop blinking, as on requestStop.
		} finally {
			if (cam != null)
				cam.release();
			isRunning = false;
		}
	}
}
