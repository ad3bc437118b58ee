package lanrotix.discolight.Activity2;

/**
 * The police light screen's torch runner (below API 23), shared by every police light screen: the
 * screen created last is its controller and shows its camera errors on its main thread.
 */
public class PoliceRunnerTorchAfapps4u extends TorchRunner {

	private static PoliceRunnerTorchAfapps4u instance;

	public PoliceLightActivityTorchAfapps4u controller;

	private PoliceRunnerTorchAfapps4u() {
		super(300);
	}

	public static synchronized PoliceRunnerTorchAfapps4u getInstance() {
		if (instance == null)
			instance = new PoliceRunnerTorchAfapps4u();
		return instance;
	}

	@Override
	void showError() {
		final PoliceLightActivityTorchAfapps4u screen = controller;
		screen.mHandler.post(new Runnable() {
			@Override
			public void run() {
				screen.showMessage();
			}
		});
	}
}
