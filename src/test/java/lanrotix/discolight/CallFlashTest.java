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
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import lanrotix.discolight.CallNoti.LEDNotiService;
import lanrotix.discolight.Utlis.PereferencesUtlis;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {

    /** The phone's state changes, as the system broadcasts it; returns the service started, if any. */
    private static Intent phone(Application app, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        CMainActivityTest.pollMain(10, () -> { });
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void ringingBlinksTorchUntilAnsweredOrEnded() {
        Application app = AppHost.giveDevice();
        new PereferencesUtlis(app).specialUpdate(true);
        for (String end : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            Intent started = phone(app, TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(LEDNotiService.class.getName(), started.getComponent().getClassName());
            ServiceController<LEDNotiService> service = Robolectric.buildService(LEDNotiService.class, started).create().startCommand(0, 1);
            final Set<Boolean> torch = new HashSet<>();
            CMainActivityTest.pollMain(1000, () -> torch.add(AppHost.torchOn()));
            assertEquals(2, torch.size());

            phone(app, end);
            assertEquals(LEDNotiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            assertFalse(AppHost.torchOn());
            Camera camera = ReflectionHelpers.getField(service.get(), "camera");
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void ringingStartsNothingWithCallFlashOff() {
        Application app = AppHost.giveDevice();
        assertNull(phone(app, TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void checkingCallFlashStoresItOnceThePromptIsGranted() {
        Application app = AppHost.giveDevice();
        shadowOf(app).grantPermissions(CAMERA);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        main.findViewById(R.id.call_noti).performClick();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(new PereferencesUtlis(app).getIsNotiEnabled());

        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        main.onRequestPermissionsResult(2, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new PereferencesUtlis(app).getIsNotiEnabled());
        assertEquals(LEDNotiService.class.getName(), phone(app, TelephonyManager.EXTRA_STATE_RINGING).getComponent().getClassName());
    }
}
