package lanrotix.discolight.Activity2;

/**
 * The dance screen's torch runner (below API 23), shared by every dance screen: the screen created
 * last is its controller and shows its camera errors on its main thread.
 */
public class DanceRunnerTorchAfapps4u extends TorchRunner {

	private static DanceRunnerTorchAfapps4u instance;

	public DanceActivityTorchAfapps4u controller;

	private DanceRunnerTorchAfapps4u() {
		super(100);
	}

	public static synchronized DanceRunnerTorchAfapps4u getInstance() {
		if (instance == null)
			instance = new DanceRunnerTorchAfapps4u();
		return instance;
	}

	@Override
	void showError() {
		controller.mHandler.post(controller.mShowToastRunnable);
	}
}
