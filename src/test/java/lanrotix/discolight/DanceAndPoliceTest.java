/*
 * Checks the dance and police screens and their torch runners. setUp sends AsyncTask work into the
 * background list through ShadowPausedAsyncTask.overrideExecutor, so a test decides when queued
 * work runs by calling runBackground, and registers a CameraManager torch callback that appends
 * every torch change to torch, so tests compare the exact on/off sequence. The runner tests
 * instead start TorchRunner on a thread of their own and read the torch through Camera parameters.
 * BrokenCamera makes Camera.open throw, which sends TorchRunner.run into its error branch, where
 * it sets errorMessage and calls showError.
 */
package lanrotix.discolight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanrotix.discolight.Activity2.DanceActivityTorchAfapps4u;
import lanrotix.discolight.Activity2.DanceRunnerTorchAfapps4u;
import lanrotix.discolight.Activity2.PoliceLightActivityTorchAfapps4u;
import lanrotix.discolight.Activity2.PoliceRunnerTorchAfapps4u;

@RunWith(RobolectricTestRunner.class)
public class DanceAndPoliceTest {

    /** A camera that can't be opened. */
    @Implements(Camera.class)
    public static class BrokenCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // A RuntimeException, which TorchRunner.run catches and reports through showError.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private final List<Runnable> background = new ArrayList<>();
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.giveDevice();
        // Queued AsyncTask work waits in background instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Appends each torch change in the order it happens.
                torch.add(enabled);
            }
        }, null);
    }

    /** Runs the background work queued so far, then what it hands back to the main thread. */
    private void runBackground() {
        // Runs a copy and clears the list first, so work queued while this runs waits for the next
        // call instead of changing the list during the loop.
        List<Runnable> queued = new ArrayList<>(background);
        background.clear();
        for (Runnable work : queued)
            work.run();
        // Then drains the main looper, so results handed back by the background work take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shakePulsesTorchAndRunsAnimationForASecond() throws Exception {
        ActivityController<DanceActivityTorchAfapps4u> screen = Robolectric.buildActivity(DanceActivityTorchAfapps4u.class).setup();
        // Starting the dance screen shows this prompt.
        assertEquals("Please Shake Your Mobile to Start The Disco Light", ShadowToast.getTextOfLatestToast());
        AnimationDrawable anim = (AnimationDrawable) screen.get().findViewById(R.id.mydanceLinearAfapps).getBackground();
        Thread.sleep(250);
        // 1.3 g must queue nothing that touches the torch.
        AppHost.shake(1.3f);
        runBackground();
        assertTrue(torch.isEmpty());

        AppHost.shake(1.5f);
        runBackground();
        // 1.5 g pulses the torch on and off twice and starts the background animation.
        assertEquals(Arrays.asList(true, false, true, false), torch);
        assertTrue(anim.isRunning());
        AppHost.shake(1.5f);
        runBackground();
        // A second 1.5 g shake at once adds no torch changes.
        assertEquals(4, torch.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of main-looper time the animation has stopped.
        assertFalse(anim.isRunning());
        screen.pause();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Pausing must unregister the screen as a sensor listener.
        assertFalse(shadowOf(sensors).hasListener(screen.get()));
    }

    @Test
    public void policeScreenPlaysLoopingSirenAndBlinksTorchUntilLeft() {
        ActivityController<PoliceLightActivityTorchAfapps4u> screen = Robolectric.buildActivity(PoliceLightActivityTorchAfapps4u.class).setup();
        // The player is private, so it is read by reflection.
        MediaPlayer siren = ReflectionHelpers.getField(screen.get(), "mp");
        assertTrue(siren.isPlaying() && siren.isLooping());
        assertTrue(((AnimationDrawable) screen.get().findViewById(R.id.img_pls_lightAfapps).getBackground()).isRunning());
        runBackground();
        runBackground();
        // Two passes of background work turn the torch on and off twice.
        assertEquals(Arrays.asList(true, false, true, false), torch);

        screen.pause().stop();
        runBackground();
        assertEquals(4, torch.size());
        // Once the screen is paused and stopped, a further pass adds no torch change, nothing is
        // left queued, and the siren has reached the END state.
        assertTrue(background.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());

        // Back on the screen, the siren and the torch go on again.
        screen.restart().resume();
        // The player is read again, so the test checks the one playing after the screen comes
        // back.
        siren = ReflectionHelpers.getField(screen.get(), "mp");
        assertTrue(siren.isPlaying() && siren.isLooping());
        runBackground();
        // One more pass adds one more on/off pair.
        assertEquals(Arrays.asList(true, false, true, false, true, false), torch);
    }

    /**
     * Polls up to 200 times, 10 ms apart, so at most about 2 s, until both torch states have been
     * seen, then asks the runner to stop, waits up to 2 s for its thread, and expects the thread
     * finished and the torch off.
     */
    private static void blinksUntilStopped(Runnable runner, Runnable requestStop) throws InterruptedException {
        // Opened here first, so the runner's thread and this one share the camera's parameters.
        assertFalse(AppHost.torchOn());
        Thread thread = new Thread(runner);
        thread.start();
        Set<Boolean> seen = new HashSet<>();
        for (int i = 0; i < 200 && seen.size() < 2; i++) {
            Thread.sleep(10);
            seen.add(AppHost.torchOn());
        }
        // Both states seen means the runner blinked.
        assertEquals(2, seen.size());
        requestStop.run();
        thread.join(2000);
        assertFalse(thread.isAlive());
        // TorchRunner.run sets the flash mode off after its loop, so the torch reads off once the
        // thread ends.
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void runnersBlinkTorchUntilStopRequested() throws Exception {
        // Each runner is a singleton, and run() clears requestStop itself on start, so the same
        // instance can be started again after a stop.
        final DanceRunnerTorchAfapps4u dance = DanceRunnerTorchAfapps4u.getInstance();
        blinksUntilStopped(dance, () -> dance.requestStop = true);
        final PoliceRunnerTorchAfapps4u police = PoliceRunnerTorchAfapps4u.getInstance();
        blinksUntilStopped(police, () -> police.requestStop = true);
    }

    @Test
    @Config(shadows = BrokenCamera.class)
    public void runnersShowCameraErrorOnTheirScreen() {
        // The screen built last becomes the runner's controller; run() on the test thread fails to
        // open the camera, showError posts to that screen's handler, and the drain shows the
        // toast.
        Robolectric.buildActivity(DanceActivityTorchAfapps4u.class).setup();
        DanceRunnerTorchAfapps4u.getInstance().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error connecting to camera flash.", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(PoliceLightActivityTorchAfapps4u.class).setup();
        // Clears the dance run's toast, so the assertion that follows can only pass on a toast
        // from the police run.
        ShadowToast.reset();
        PoliceRunnerTorchAfapps4u.getInstance().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error connecting to camera flash.", ShadowToast.getTextOfLatestToast());
    }
}
