/*
 * Checks the call flash: a ringing broadcast starts LEDNotiService only once the setting is on,
 * the service blinks the torch until the call is answered or ends, and the call_noti checkbox
 * stores the setting only after READ_PHONE_STATE is granted. phone() sends the system's
 * phone-state broadcast, drains the main looper once through a 10 ms pollMain so the receiver
 * runs, and returns the next started service. Torch readings come from AppHost.torchOn.
 */
package lanrotix.discolight;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import lanrotix.discolight.CallNoti.LEDNotiService;
import lanrotix.discolight.Utlis.PereferencesUtlis;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {

    /** The phone's state changes, as the system broadcasts it; returns the service started, if any. */
    private static Intent phone(Application app, String state) {
        // The broadcast is delivered on the main looper, so the drain that follows is what runs
        // the receiver.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        CMainActivityTest.pollMain(10, () -> { });
        // Takes the next start off the recorded queue, or null when nothing was started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void ringingBlinksTorchUntilAnsweredOrEnded() throws InterruptedException {
        Application app = AppHost.giveDevice();
        // Switches call flash on; ringingStartsNothingWithCallFlashOff leaves it untouched and
        // expects no service.
        new PereferencesUtlis(app).specialUpdate(true);
        // The same ring cycle runs twice, ended once by answering and once by hanging up.
        for (String end : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            Intent started = phone(app, TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(LEDNotiService.class.getName(), started.getComponent().getClassName());
            // The phone may broadcast ringing more than once: the torch still blinks once per tick.
            ServiceController<LEDNotiService> service = Robolectric.buildService(LEDNotiService.class, started).create().startCommand(0, 1).startCommand(0, 2);
            // 50 ms and a drain let the first tick run, which turns the torch on.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppHost.torchOn());
            final Set<Boolean> torch = new HashSet<>();
            CMainActivityTest.pollMain(1000, () -> torch.add(AppHost.torchOn()));
            // Over 1000 ms both torch states must appear.
            assertEquals(2, torch.size());

            phone(app, end);
            // The end state makes the receiver ask for the service to stop.
            assertEquals(LEDNotiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // A toggle that is queued when the service stops leaves the torch off.
            Thread.sleep(400);
            // Read before destroy, so the release check is made on the camera that the service
            // held.
            Camera camera = ReflectionHelpers.getField(service.get(), "camera");
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppHost.torchOn());
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    @Config(shadows = DanceAndPoliceTest.BrokenCamera.class)
    public void ringingWhileCameraIsInUseDoesNotStopTheApp() {
        // With Camera.open throwing, creating the service, starting it and 500 ms of ticks must
        // throw nothing.
        ServiceController<LEDNotiService> service = Robolectric.buildService(LEDNotiService.class).create().startCommand(0, 1);
        CMainActivityTest.pollMain(500, () -> { });
        service.destroy();
    }

    @Test
    public void ringingStartsNothingWithCallFlashOff() {
        Application app = AppHost.giveDevice();
        // Without the setting, ringing starts no service.
        assertNull(phone(app, TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void checkingCallFlashStoresItOnceThePromptIsGranted() {
        Application app = AppHost.giveDevice();
        shadowOf(app).grantPermissions(CAMERA);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // Checking asks for READ_PHONE_STATE with request code 2 and stores nothing yet.
        main.findViewById(R.id.call_noti).performClick();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(new PereferencesUtlis(app).getIsNotiEnabled());

        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Once the grant arrives, the setting is stored and the next ringing starts the service.
        main.onRequestPermissionsResult(2, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new PereferencesUtlis(app).getIsNotiEnabled());
        assertEquals(LEDNotiService.class.getName(), phone(app, TelephonyManager.EXTRA_STATE_RINGING).getComponent().getClassName());
    }
}
