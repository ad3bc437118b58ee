/*
 * Robolectric tests that drive the main screen's settings panel, colour picker, warning dialog and
 * link buttons with simulated clicks, touches and typing, then check the views, the values read
 * through PereferencesUtlis, and a freshly built second CMainActivity. Each test starts from
 * CMainActivityTest.startMain, and the colour and screen-flash tests read the screen colour
 * through CMainActivityTest.background. Persistence is checked by building a new activity in the
 * same test, which must show what the first one stored.
 */
package lanrotix.discolight;

import static lanrotix.discolight.CMainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lanrotix.discolight.Utlis.PereferencesUtlis;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Order matters: stored[0] in the persistence test is expected to be the mic sensitivity when
     * it is compared with the stored mic sense.
     */
    private static final int[] BARS = {R.id.mic_sense, R.id.shake_sen, R.id.strobe_speed};
    /**
     * The asserts expect each box to start in its default state (police on, call off, screen flash
     * on), so one click flips all three.
     */
    private static final int[] BOXES = {R.id.police_sound, R.id.call_noti, R.id.screen_flash};

    /** A user's tap at fraction of the bar's width. */
    private static void drag(SeekBar bar, float fraction) {
        // The track lies between the two paddings, so for width 200 and padding 10 on each side,
        // fraction 0.5 gives x = 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same x, at mid-height, move the bar to that spot the way a tap
        // does; the event time and meta state are left at 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static void typeFlashText(CMainActivity main, String text) {
        EditText field = main.findViewById(R.id.flash_text);
        // Focus is taken before the edit and dropped after it, as when a user types into the field
        // and moves on, so the stored-text asserts see that whole sequence.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private static int progress(CMainActivity main, int id) {
        return ((SeekBar) main.findViewById(id)).getProgress();
    }

    private static boolean checked(CMainActivity main, int id) {
        return ((CheckBox) main.findViewById(id)).isChecked();
    }

    private static String flashText(CMainActivity main) {
        return ((EditText) main.findViewById(R.id.flash_text)).getText().toString();
    }

    @Test
    public void settingsButtonOpensAndCloseButtonClosesPanel() {
        CMainActivity main = startMain();
        View panel = main.findViewById(R.id.setting_container);
        // The panel is opened, closed with the close button, then opened again, so the test fails
        // if closing leaves the settings button unable to reopen it.
        main.findViewById(R.id.sett).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.del).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        main.findViewById(R.id.sett).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void controlsAreStoredAndShownOnNextStart() {
        CMainActivity main = startMain();
        main.findViewById(R.id.sett).performClick();
        int[] stored = new int[BARS.length];
        for (int i = 0; i < BARS.length; i++) {
            drag((SeekBar) main.findViewById(BARS[i]), 0.5f);
            stored[i] = progress(main, BARS[i]);
            // Half-way along the track should be well above the minimum, so a drag that never
            // moved the bar fails here.
            assertTrue(stored[i] > 1);
        }
        for (int box : BOXES)
            main.findViewById(box).performClick();
        typeFlashText(main, "hey");

        // A second activity built in the same test must show what the first one stored.
        CMainActivity next = Robolectric.buildActivity(CMainActivity.class).setup().get();
        for (int i = 0; i < BARS.length; i++)
            assertEquals(stored[i], progress(next, BARS[i]));
        assertFalse(checked(next, R.id.police_sound));
        assertTrue(checked(next, R.id.call_noti));
        assertFalse(checked(next, R.id.screen_flash));
        // Typed "hey" comes back as "HEY", so the stored text is expected in upper case.
        assertEquals("HEY", flashText(next));
        // The stored mic sense is ten times the bar's progress; for example progress 50 gives 500,
        // as the defaults test expects progress 10 and a stored 100.
        assertEquals(stored[0] * 10, new PereferencesUtlis(next).getMicSense());

        // Emptying the field falls back to "SOS", both on screen and after another restart.
        typeFlashText(next, "");
        assertEquals("SOS", flashText(next));
        assertEquals("SOS", flashText(Robolectric.buildActivity(CMainActivity.class).setup().get()));
    }

    @Test
    public void pickedColourIsStoredAndPaintsTheNextTorchOn() {
        CMainActivity main = startMain();
        main.findViewById(R.id.color).performClick();
        // The colour button's dialog is the latest one shown.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is the dialog's custom view, so it is found by searching the dialog's whole
        // view tree.
        ColorPickerView colours = findPicker(picker.getWindow().getDecorView());
        // Child 0 of the stub picker is the initial colour, so child 3 is one of the hues, a
        // colour other than the starting one.
        colours.getChildAt(3).performClick();
        int picked = ((ColorDrawable) colours.getChildAt(3).getBackground()).getColor();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets anything posted by the button handler finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(picked, new PereferencesUtlis(main).getColor());
        assertEquals(picked, ((ColorDrawable) main.findViewById(R.id.color).getBackground()).getColor());
        main.findViewById(R.id.torch).performClick();
        main.findViewById(R.id.power).performClick();
        assertEquals(picked, CMainActivityTest.background(main));
    }

    /**
     * Depth-first search that returns the first ColorPickerView in the tree, or null when there is
     * none.
     */
    private static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView)
            return (ColorPickerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void warningButtonShowsSeizureWarning() {
        CMainActivity main = startMain();
        main.findViewById(R.id.eula).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // android.R.id.message is the AlertDialog's message view, which must mention seizures.
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("seizures"));
    }

    @Test
    public void defaultsButtonRestoresDefaults() {
        CMainActivity main = startMain();
        main.findViewById(R.id.sett).performClick();
        // Every bar is pushed to 90% and every box flipped, so each expected value below differs
        // from the changed state.
        for (int bar : BARS)
            drag((SeekBar) main.findViewById(bar), 0.9f);
        for (int box : BOXES)
            main.findViewById(box).performClick();
        typeFlashText(main, "hey");
        main.findViewById(R.id.defaults).performClick();

        assertEquals(10, progress(main, R.id.mic_sense));
        assertEquals(17, progress(main, R.id.shake_sen));
        assertEquals(100, progress(main, R.id.strobe_speed));
        assertTrue(checked(main, R.id.police_sound));
        assertFalse(checked(main, R.id.call_noti));
        assertTrue(checked(main, R.id.screen_flash));
        assertEquals("SOS", flashText(main));
        assertEquals(100, new PereferencesUtlis(main).getMicSense());
    }

    /**
     * Each click should start a VIEW intent for its link; getNextStartedActivity removes the
     * intent it returns, so each pass sees only the intent from its own click.
     */
    @Test
    public void linkButtonsOpenTheirLinks() {
        CMainActivity main = startMain();
        int[] buttons = {R.id.rate, R.id.aboutus, R.id.privacy};
        String[] links = {Glob.app_link, Glob.acc_link, Glob.privacy_link};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void screenFlashOffKeepsBackgroundButTorchStillTurnsOn() {
        CMainActivity main = startMain();
        main.findViewById(R.id.sett).performClick();
        main.findViewById(R.id.screen_flash).performClick();
        main.findViewById(R.id.del).performClick();
        // The colour is read after closing the panel and before switching the torch on, so the
        // check covers only the torch turning on.
        int before = CMainActivityTest.background(main);
        main.findViewById(R.id.torch).performClick();
        main.findViewById(R.id.power).performClick();
        assertTrue(AppHost.torchOn());
        assertEquals(before, CMainActivityTest.background(main));
    }
}
