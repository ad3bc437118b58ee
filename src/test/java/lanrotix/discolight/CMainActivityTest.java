/*
 * Drives the main screen under Robolectric on the device that AppHost.giveDevice builds, with two
 * shadows added: MicLevel hands the app a chosen microphone level and counts how often it is read,
 * and SoundStops records the sound streams stopped. Most tests pick a page by clicking its icon,
 * toggle R.id.power, and let the screen's timer threads run through pollMain, which sleeps in 10
 * ms steps and drains the main looper so that posted updates reach the views and the torch. The
 * torch is read through AppHost.torchOn and colours through the container's ColorDrawable. Tests
 * that rely on the microphone set MicLevel.level before powering on.
 */
package lanrotix.discolight;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanrotix.discolight.Utlis.PereferencesUtlis;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CMainActivityTest.MicLevel.class, CMainActivityTest.SoundStops.class})
public class CMainActivityTest {

    /** The microphone's level, which the stock shadow leaves at 0. */
    @Implements(MediaRecorder.class)
    public static class MicLevel extends ShadowMediaRecorder {
        /**
         * Static, so the shadow that each recorder gets and the test read the same value;
         * volatile, since the test writes it on its own thread.
         */
        static volatile int level;
        /**
         * closingWhilePoweredStopsThePagesTask compares this count before and after a wait, to see
         * whether anything still reads the microphone.
         */
        static volatile int reads;

        /**
         * Replaces MediaRecorder.getMaxAmplitude for every recorder, so SoundMeter.getAmplitude
         * returns level while recording.
         */
        @Implementation
        protected int getMaxAmplitude() {
            reads++;
            return level;
        }
    }

    /** The sound streams stopped, which the stock shadow doesn't keep. */
    @Implements(SoundPool.class)
    public static class SoundStops extends ShadowSoundPool {
        /**
         * One list per shadow, so one per SoundPool; the siren test reaches it through
         * Shadow.extract on the screen's pool.
         */
        final List<Integer> stopped = new ArrayList<>();

        /**
         * Replaces the stock stop, so the stream id is kept in call order and nothing else is
         * simulated.
         */
        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    // Grants all three permissions before the screen is built, so setup() runs without the
    // permission prompt that deniedPermissionClosesScreen goes through.
    static CMainActivity startMain() {
        Application app = AppHost.giveDevice();
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE);
        return Robolectric.buildActivity(CMainActivity.class).setup().get();
    }

    /** Lets the app's timer threads run for about ms, running what they post to the main thread. */
    static void pollMain(long ms, Runnable probe) {
        // Runs ms / 10 rounds with the remainder dropped: pollMain(500) gives 50 rounds of 10 ms,
        // pollMain(10) gives one, and pollMain(5) gives none.
        for (long i = 0; i < ms / 10; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of letting the wait end early
                // unnoticed.
                throw new AssertionError(e);
            }
            // Runs every task already posted to the main looper, so what the timer threads handed
            // over shows before the probe samples.
            shadowOf(Looper.getMainLooper()).idle();
            // The probe runs after each drain, so it sees the state between ticks.
            probe.run();
        }
    }

    static int background(CMainActivity main) {
        // Expects the container's background to be a ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) main.findViewById(R.id.container).getBackground()).getColor();
    }

    private static int imageOf(CMainActivity main, int id) {
        // Gives the drawable resource id that the icon was set from, so tests compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(CMainActivity main, int id) {
        // performClick calls the listener right away on the test thread, so its effects are
        // visible on return.
        main.findViewById(id).performClick();
    }

    /** Torch states and background colours seen while the app's timers run for ms. */
    private static Set<Object> seen(final CMainActivity main, long ms) {
        // A set says only which values appeared, not how often or in which order; Boolean torch
        // states and Integer colours never equal one another, so they share it.
        final Set<Object> seen = new HashSet<>();
        pollMain(ms, new Runnable() {
            @Override
            public void run() {
                seen.add(AppHost.torchOn());
                seen.add(background(main));
            }
        });
        return seen;
    }

    // A level of 5000 must turn the torch on within 500 ms and 2000 must turn it off; the 3000 in
    // the name lies between them, so these two values alone don't pin the exact threshold.
    @Test
    public void micTurnsTorchOnOverLevel3000() {
        CMainActivity main = startMain();
        MicLevel.level = 5000;
        click(main, R.id.power);
        pollMain(500, () -> { });
        assertTrue(AppHost.torchOn());
        MicLevel.level = 2000;
        pollMain(500, () -> { });
        assertFalse(AppHost.torchOn());
        // Powers off so the microphone task stops before the test ends.
        click(main, R.id.power);
    }

    @Test
    public void strobeBlinksTorchAndBackground() {
        CMainActivity main = startMain();
        click(main, R.id.lights);
        click(main, R.id.power);
        // 600 ms of samples must hold both torch states and both the white and the #121111
        // backgrounds.
        Set<Object> seen = seen(main, 600);
        assertTrue(seen.contains(true) && seen.contains(false));
        assertTrue(seen.contains(Color.WHITE) && seen.contains(Color.parseColor("#121111")));
        click(main, R.id.power);
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void flashTurnsTorchOnAndOff() {
        CMainActivity main = startMain();
        click(main, R.id.torch);
        click(main, R.id.power);
        // Checked with no polling: on the torch page the torch follows the power click at once.
        assertTrue(AppHost.torchOn());
        click(main, R.id.power);
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void textShowsLettersInOrderAndRestartsAtFirst() {
        // Stored before the screen is built, so the text page has "AB" to show when powered.
        new PereferencesUtlis(RuntimeEnvironment.getApplication()).updateSosText("AB");
        final CMainActivity main = startMain();
        final TextView textbit = main.findViewById(R.id.textbit);
        final List<String> letters = new ArrayList<>();
        Runnable record = () -> {
            String letter = textbit.getText().toString();
            // Records a letter only while textbit is visible and only when it differs from the
            // last one recorded, so repeated samples of the same letter collapse into one entry.
            if (textbit.getVisibility() == View.VISIBLE && (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)))
                letters.add(letter);
        };
        click(main, R.id.text);
        click(main, R.id.power);
        pollMain(1700, record);
        click(main, R.id.power);
        // The marker separates the two runs: [A, B, |, A] means a second power-on starts again at
        // the first letter instead of going on after B.
        letters.add("|");
        click(main, R.id.power);
        pollMain(1000, record);
        click(main, R.id.power);
        assertEquals("[A, B, |, A]", letters.toString());
    }

    @Test
    public void shakeOverSensitivityTurnsTorchOn() {
        CMainActivity main = startMain();
        click(main, R.id.shake);
        click(main, R.id.power);
        // With the default settings 1.5 g must leave the torch off and 2 g must turn it on, with a
        // background that isn't white; 1 g turns it off again, and after power off a 2 g shake
        // does nothing.
        AppHost.shake(1.5f);
        assertFalse(AppHost.torchOn());
        AppHost.shake(2f);
        assertTrue(AppHost.torchOn());
        assertTrue(background(main) != Color.WHITE);
        AppHost.shake(1f);
        assertFalse(AppHost.torchOn());
        click(main, R.id.power);
        AppHost.shake(2f);
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void sirenAlternatesBlueAndRedWithPoliceSound() {
        CMainActivity main = startMain();
        click(main, R.id.siren);
        click(main, R.id.power);
        // The pool is private, so it is read by reflection; notifyResourceLoaded reports
        // R.raw.police as loaded, and the test then checks that it was played.
        SoundPool sound = ReflectionHelpers.getField(main, "sound");
        shadowOf(sound).notifyResourceLoaded(R.raw.police, true);
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.police));
        // 1400 ms of samples must hold both torch states and both the blue #385fdf and the red
        // #b31d1d.
        Set<Object> seen = seen(main, 1400);
        assertTrue(seen.contains(true) && seen.contains(false));
        assertTrue(seen.contains(Color.parseColor("#385fdf")) && seen.contains(Color.parseColor("#b31d1d")));
        // The sound is switched off in the settings while the siren plays: power off still stops it.
        click(main, R.id.police_sound);
        // After police_sound has been clicked during play, power off must still turn the torch off
        // and stop exactly one stream, with id 1.
        click(main, R.id.power);
        assertFalse(AppHost.torchOn());
        assertEquals(Arrays.asList(1), ((SoundStops) Shadow.extract(sound)).stopped);
    }

    @Test
    public void sirenPowersOffOnDeviceWithoutFlash() {
        Application app = AppHost.giveDevice();
        // A device with no flash feature, whose camera parameters also lack a flash mode; the test
        // asserts nothing and passes as long as power on and off throw nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // Its camera has no flash mode either.
        Camera.Parameters camera = Camera.open().getParameters();
        // Opened before the screen, so the removal applies to the camera parameters the app then
        // gets, which AppHost.torchOn says every open shares.
        camera.remove("flash-mode");
        shadowOf(app).grantPermissions(CAMERA);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        click(main, R.id.siren);
        click(main, R.id.power);
        click(main, R.id.power);
        // Puts a flash mode back on the shared parameters once the screen is done with them.
        camera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    @Test
    public void barsAtZeroStillRunMicAndStrobe() {
        PereferencesUtlis settings = new PereferencesUtlis(RuntimeEnvironment.getApplication());
        // Both bars at 0: the mic page must still turn the torch on within 100 ms at level 5000,
        // and the strobe must still turn the torch both ways within 300 ms.
        settings.updateMicSense(0);
        settings.updateStrobeSpeed(0);
        CMainActivity main = startMain();
        MicLevel.level = 5000;
        click(main, R.id.power);
        pollMain(100, () -> { });
        assertTrue(AppHost.torchOn());
        click(main, R.id.power);
        click(main, R.id.lights);
        click(main, R.id.power);
        Set<Object> seen = seen(main, 300);
        assertTrue(seen.contains(true) && seen.contains(false));
        click(main, R.id.power);
    }

    /** A tick already handed to the main thread when the power goes off leaves the torch off. */
    @Test
    public void powerOffWithTickQueuedLeavesTorchOff() throws InterruptedException {
        CMainActivity main = startMain();
        MicLevel.level = 5000;
        // The mic, strobe, siren and text pages, with the text page run twice; the second text run
        // gets the extra steps below.
        int[] pages = {R.id.mic, R.id.lights, R.id.siren, R.id.text, R.id.text};
        for (int i = 0; i < pages.length; i++) {
            click(main, pages[i]);
            click(main, R.id.power);
            // Sleeping without draining the looper leaves ticks from the timer threads queued on
            // the main thread; seen() runs them only after power off.
            Thread.sleep(50);
            if (i == 4) {
                // The first letter shows and its flash turns the torch on; then its next toggle waits.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(150);
            }
            click(main, R.id.power);
            // seen() drains the stale ticks after power off, and none of them may switch the torch
            // back on.
            assertFalse(seen(main, 300).contains(true));
        }
    }

    @Test
    public void closingWhilePoweredStopsThePagesTask() {
        // Only the camera and microphone are granted here.
        shadowOf(AppHost.giveDevice()).grantPermissions(CAMERA, RECORD_AUDIO);
        MicLevel.level = 5000;
        for (int page : new int[]{R.id.mic, R.id.text, R.id.lights, R.id.siren}) {
            // A new screen for each page, destroyed while still powered.
            ActivityController<CMainActivity> screen = Robolectric.buildActivity(CMainActivity.class).setup();
            click(screen.get(), page);
            click(screen.get(), R.id.power);
            pollMain(100, () -> { });
            // Destroyed without power off; over the next 500 ms the torch must stay off and the
            // microphone read count must not change, for every page in the loop.
            screen.pause().stop().destroy();
            int reads = MicLevel.reads;
            assertFalse(seen(screen.get(), 500).contains(true));
            assertEquals(reads, MicLevel.reads);
        }
    }

    @Test
    public void changingPageWhilePoweredStopsOldTaskAndStartsNew() {
        // A strobe speed of 500 is stored before the screen starts.
        new PereferencesUtlis(RuntimeEnvironment.getApplication()).updateStrobeSpeed(500);
        CMainActivity main = startMain();
        click(main, R.id.lights);
        click(main, R.id.power);
        pollMain(100, () -> { });
        click(main, R.id.right_nav);
        Set<Object> seen = seen(main, 600);
        // Over 600 ms after moving to the next page while powered, only a lit torch and a white
        // background appear: no dark strobe phase shows, so the old task stopped and the new page
        // holds the torch on.
        assertEquals(new HashSet<Object>(Arrays.asList(true, Color.WHITE)), seen);
        click(main, R.id.power);
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void arrowsAndIconsMovePagerAndFillSelectedIcon() {
        CMainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.pager);
        // The left arrow on the first page stays at 0, and the right arrow on page 5 stays at 5;
        // an icon click jumps straight to its page, fills that icon and sets the one left behind
        // back to its hollow image.
        click(main, R.id.left_nav);
        assertEquals(0, pager.getCurrentItem());
        click(main, R.id.right_nav);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.strobe_filled, imageOf(main, R.id.lights));
        assertEquals(R.drawable.mic_holo, imageOf(main, R.id.mic));
        click(main, R.id.siren);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(R.drawable.siren_fill, imageOf(main, R.id.siren));
        assertEquals(R.drawable.strobe_holo, imageOf(main, R.id.lights));
        click(main, R.id.right_nav);
        assertEquals(5, pager.getCurrentItem());
        click(main, R.id.mic);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void powerShowsFullScreenButtonWhichHidesButtons() {
        CMainActivity main = startMain();
        click(main, R.id.torch);
        // The full-screen button appears only after power on, when the power icon switches to
        // power_off; clicking it hides itself, the settings and power buttons and all six page
        // icons.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.full).getVisibility());
        click(main, R.id.power);
        assertEquals(R.drawable.power_off, imageOf(main, R.id.power));
        assertEquals(View.VISIBLE, main.findViewById(R.id.full).getVisibility());
        click(main, R.id.full);
        for (int id : new int[]{R.id.sett, R.id.full, R.id.power, R.id.mic, R.id.lights, R.id.torch, R.id.text, R.id.shake, R.id.siren})
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
    }

    @Test
    public void cameraButtonShowsThenHidesPreview() {
        CMainActivity main = startMain();
        // Each click on the camera button flips the preview between visible and invisible.
        click(main, R.id.cam);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cam_view).getVisibility());
        click(main, R.id.cam);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cam_view).getVisibility());
    }

    @Test
    public void deniedPermissionClosesScreen() {
        Application app = AppHost.giveDevice();
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // With no permission granted, setup asks with request code 0; refusing CAMERA shows
        // "Permission denied" and closes the screen.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        shadowOf(app).grantPermissions(CAMERA);
        ActivityController<CMainActivity> screen = Robolectric.buildActivity(CMainActivity.class).setup();
        main = screen.get();
        click(main, R.id.power);
        // With only CAMERA granted, power on asks with code 1, and refusing RECORD_AUDIO closes
        // the screen as well.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        // Takes the second screen through its end.
        screen.pause().stop().destroy();
    }
}
