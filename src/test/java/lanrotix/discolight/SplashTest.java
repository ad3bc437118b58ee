/*
 * Robolectric tests of the launcher screen: it is started through AppHost.launch, and each of its
 * buttons must start a given activity, which is checked by class name. A second test checks that
 * pressing back on the main screen starts Splash again and finishes the main screen.
 */
package lanrotix.discolight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanrotix.discolight.Activity2.DanceActivityTorchAfapps4u;
import lanrotix.discolight.Activity2.PoliceLightActivityTorchAfapps4u;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Clicks the button, then takes and removes the next started intent, so repeated calls each
     * see only their own click's intent.
     */
    private static String opened(Activity splash, int button) {
        splash.findViewById(button).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensEachScreen() throws Exception {
        Activity splash = AppHost.launch();
        assertEquals(Splash.class, splash.getClass());
        assertEquals(DanceActivityTorchAfapps4u.class.getName(), opened(splash, R.id.dance));
        assertEquals(PoliceLightActivityTorchAfapps4u.class.getName(), opened(splash, R.id.police));
        assertEquals(CMainActivity.class.getName(), opened(splash, R.id.start));
        // Checked only after all three clicks, so it does not show which click finished the
        // splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backFromMainScreenReturnsToLauncher() {
        CMainActivity main = CMainActivityTest.startMain();
        main.onBackPressed();
        assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
