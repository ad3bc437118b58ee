/*
 * Runs a full-screen light screen whose six pager pages each pick a mode: sound-triggered
 * flashing, strobe, flashlight, per-character text blinking, shake listening, and a siren with a
 * looping sound. The power button, page changes and onDestroy all go through toggleCurrentTask,
 * which reads currentPosition and isPoweredOn, so every caller sets isPoweredOn first. A settings
 * panel writes check boxes, seek bars, the blink text and a picked color into the preferences
 * helper, and setData reads them back into the widgets. Two java.util.Timer loops, one for text
 * and one for the microphone, post their work to the UI thread and treat a null timer field as the
 * sign that their mode was stopped. Interstitial ads from two networks load at create and resume,
 * and show on power presses, on opening settings, and from a delayed post after resume.
 */
package lanrotix.discolight;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import lanrotix.discolight.Other.SoundMeter;
import lanrotix.discolight.Utlis.FlashUtlis;
import lanrotix.discolight.Utlis.PereferencesUtlis;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both click and checked-change listener, so the settings, power, fullscreen and camera
 * buttons and the three settings check boxes report here. Page icons, seek bars and the settings
 * panel's buttons use the inner listener classes instead.
 */
public class CMainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ViewPager pager;
    private FlashUtlis flashUtlis;
    /**
     * mic, lights, torch, text, shake and police are the six page icons. getImageView maps page
     * index 0..5 onto them in that order, which matches the order of ids.
     */
    private ImageView settings, mic, police, power, shake, fullscreen, text, lights, torch, color;
    public ImageView del;
    private MyAdapter myAdapter;
    private View settingContainer;
    private ImageView mainThing;
    /**
     * Index of the last character getTextbit returned. The value -1 means none yet, so the next
     * call yields index 0.
     */
    private int count = -1;
    private TextView textbit;
    /**
     * Non-null only while the text mode runs. Ticks already posted to the UI thread check it and
     * return early once stopTextStuff has nulled it.
     */
    private Timer textTimer;
    /**
     * Page whose mode toggleCurrentTask acts on. Only onPageSelected changes it.
     */
    private int currentPosition = 0;
    /**
     * Ranges are set in setUpScreen: mic sense 0..100, stored times ten; shake 0..30; strobe
     * 0..1000.
     */
    public SeekBar mic_sense;
    public SeekBar strobe_speed;
    public SeekBar shake_sense;
    private SoundMeter soundMeter;
    /**
     * Microphone sampling timer. It is null whenever sampling is not running, and the posted
     * samples check this.
     */
    private Timer timer;
    public CheckBox soundCheck;
    private CheckBox noti;
    private CheckBox flash;
    private EditText sos_text;
    private Button eula, rate, defaults, about, privacy;

    private SurfaceView surfaceView;
    /**
     * One big image per page. Its length sets the page count in MyAdapter and the loop bound in
     * MainClickListener, so index i here must match getImageView(i) and getImageid(i, ...).
     */
    private int[] ids = new int[]{
            R.drawable.mic_big, R.drawable.strobe_big, R.drawable.flash_big, R.drawable.text_big,
            R.drawable.shake_big, R.drawable.siren_big
    };
    /**
     * Toggled by the camera button. It is true while the preview is meant to be visible.
     */
    private boolean isCamClicked = false;
    private PereferencesUtlis pereferencesUtlis;
    private boolean isFullscreen = false;
    /**
     * Whether the current page's mode is running. toggleCurrentTask reads it to choose between
     * start and stop, so it is flipped before each call.
     */
    private boolean isPoweredOn = false;
    private boolean isSettingOpen = false;
    /**
     * Flipped on every text tick. Starting from true, the first tick shows a character.
     * stopTextStuff does not reset it, so a later run starts from wherever the last one stopped.
     */
    private boolean isTextShown = true;
    /**
     * Page whose icon showSelected turns back to its outline image.
     */
    private int previousPosition = 0;
    private SoundPool sound;
    /**
     * soundId is the sample from the latest load, and streamId is the stream from the latest play.
     * A streamId of 0 means nothing has played yet, so stopSound skips the stop call.
     */
    private int soundId = 0, streamId = 0;
    ImageButton leftNav, rightNav;


    /**
     * An instance field, so it starts as false again for each new activity instance, for example
     * after Splash starts this screen once more.
     */
    private boolean isInterstitialDismissed = false;
    /**
     * Posts showFBInterstitial 3000 ms after each resume until an interstitial has been dismissed
     * once (isInterstitialDismissed).
     */
    Handler handler = new Handler();
    /**
     * The same Runnable object is posted in onResume and removed on dismissal. removeCallbacks
     * only matches this exact object.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };
    /**
     * Replaced by a new InterstitialAd in each onResume through loadFBInterstitialAd.
     */
    private InterstitialAd interstitialAdFB;

    /**
     * The order of steps matters here. setUpScreen creates myAdapter and finds pager, settings and
     * power, so it must run before pagerStuff and the animations. createSoundPool must run before
     * any siren start can call playSound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //AdMob
        mInterstitialAdMob = createAdmobFullAd();
        // loadAdmobAd reads mInterstitialAdMob, so the ad object is created on the line just
        // above.
        loadAdmobAd();

        // FLAG_FULLSCREEN hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setUpScreen();
        createSoundPool();
        pagerStuff();
        // One Animation object is started on both the settings and power icons.
        Animation animBlink = AnimationUtils.loadAnimation(this,
                R.anim.zoominout);
        settings.startAnimation(animBlink);
        power.startAnimation(animBlink);

        leftNav = (ImageButton) findViewById(R.id.left_nav);
        rightNav = (ImageButton) findViewById(R.id.right_nav);
        // Steps back one page. At page 0 it sets page 0 again, so nothing moves. For example, from
        // page 3 it goes to page 2.
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tab = pager.getCurrentItem();
                if (tab > 0) {
                    tab--;
                    pager.setCurrentItem(tab);
                } else if (tab == 0) {
                    pager.setCurrentItem(tab);
                }



            }
        });

        // There is no upper bound check here. ViewPager clamps an index past the last page, so
        // from page 5 it stays on page 5.
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tab = pager.getCurrentItem();
                tab++;
                pager.setCurrentItem(tab);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cam:
                // Each press flips the flag and either attaches the camera preview to the surface
                // or detaches it.
                isCamClicked = !isCamClicked;
                if (isCamClicked)
                    setCamView();
                else
                    stopCamView();
                break;
            case R.id.full:
                // Hides every control icon, including fullscreen and power.
                isFullscreen = true;
                hideAllButtons(View.INVISIBLE);
                break;
            case R.id.power:
                // Shows an AdMob ad first, but only if one has already loaded. Otherwise the press
                // goes straight on.
                showAdmobInterstitial();
                // The flag is flipped before toggleCurrentTask, so that call starts the mode when
                // power is now on and stops it when power is now off. The icon shows what the next
                // press will do, which is power_off while running.
                isPoweredOn = !isPoweredOn;
                if (isPoweredOn) {
                    hideorShowExtrabuttons(View.VISIBLE);
                    power.setImageResource(R.drawable.power_off);
                } else {
                    hideorShowExtrabuttons(View.INVISIBLE);
                    power.setImageResource(R.drawable.power_on);
                }
                // Detaches any camera preview before the mode changes, because the modes use the
                // flash helper, which holds the same camera object.
                if (isCamClicked)
                    stopCamView();
                toggleCurrentTask();
                break;
            case R.id.sett:
                // Shares isSettingOpen with the del icon in SettingClickListener, which flips it
                // too, so the two stay in step.
                isSettingOpen = !isSettingOpen;
                if (isSettingOpen)
                    openSettings();
                else
                    closeSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Expects textTimer to have been set by startTextStuff. This holds because toggleCurrentTask
     * calls it only when a running page 3 mode is powered off. cancel stops future ticks, and
     * nulling the field makes any tick already posted return early.
     */
    private void stopTextStuff() {
        // Back to -1, so the next run begins at index 0.
        count = -1;
        textTimer.cancel();
        textTimer = null;
        flashUtlis.stopTextFlash();
        textbit.setVisibility(View.INVISIBLE);
    }

    /**
     * Every 700 ms the timer thread posts a toggle to the UI thread, since views may only be
     * changed there. Starting with isTextShown true, ticks at 0, 700, 1400 and 2100 ms for the
     * text SOS give: show S, hide, show O, hide. Each hide forces the LED on and ends the text
     * flash.
     */
    private void startTextStuff() {
        textTimer = new Timer();
        textTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before stopTextStuff does nothing.
                        if (textTimer == null)
                            return;
                        isTextShown = !isTextShown;
                        if (isTextShown) {
                            flashUtlis.turnOn(true);
                            textbit.setVisibility(View.INVISIBLE);
                            flashUtlis.stopTextFlash();
                        } else {
                            // Each shown character advances count, so hidden ticks do not skip
                            // letters.
                            textbit.setText(getTextbit());
                            textbit.setVisibility(View.VISIBLE);
                            flashUtlis.startTextFlash();
                        }
                    }
                });
            }
        }, 0, 700);
    }

    /**
     * Returns the next character of the stored text and wraps to index 0 after the last one. For
     * SOS, successive calls give S, O, S, S, O as count runs 0, 1, 2, 0, 1. charAt needs a
     * non-empty string, and the settings field stores SOS in place of an empty entry.
     */
    private String getTextbit() {
        String normal = pereferencesUtlis.getText();
        count++;
        if (count >= normal.length())
            count = 0;
        return String.valueOf(normal.charAt(count));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes the box's view id, so one handler serves the sound, notification and screen-flash
        // boxes. setChecked from setData also lands here whenever a box's state changes.
        pereferencesUtlis.updatecheckSettings(isChecked, buttonView.getId());
    }

    /**
     * Maps a page index to its icon. Any index outside 0..5 falls to the lights icon.
     */
    private ImageView getImageView(int id) {
        ImageView icon;
        switch (id) {
            case 0:
                icon = mic;
                break;
            case 1:
                icon = lights;
                break;
            case 2:
                icon = torch;
                break;
            case 3:
                icon = text;
                break;
            case 4:
                icon = shake;
                break;
            case 5:
                icon = police;
                break;
            default:
                icon = lights;
                break;
        }
        return icon;

    }

    /**
     * Picks the outline image for an unselected page and the filled image for the selected one. An
     * index outside 0..5 passes both switches untouched and returns 0.
     */
    private int getImageid(int id, boolean sel) {
        int imageId = 0;
        if (!sel)
            switch (id) {
                case 0:
                    return R.drawable.mic_holo;
                case 1:
                    return R.drawable.strobe_holo;
                case 2:
                    return R.drawable.flash_holo;
                case 3:
                    return R.drawable.text_holo;
                case 4:
                    return R.drawable.shake_holo;
                case 5:
                    return R.drawable.siren_holo;
            }
        switch (id) {
            case 0:
                imageId = R.drawable.mic_fill;
                break;
            case 1:
                imageId = R.drawable.strobe_filled;
                break;
            case 2:
                imageId = R.drawable.flash_fill;
                break;
            case 3:
                imageId = R.drawable.text_fill;
                break;
            case 4:
                imageId = R.drawable.shake_fill;
                break;
            case 5:
                imageId = R.drawable.siren_fill;
                break;
        }
        return imageId;

    }

    /**
     * Resets the previous icon before filling the current one. When both positions are equal, the
     * second call wins, so the page still shows as selected.
     */
    private void showSelected() {
        getImageView(previousPosition).setImageResource(getImageid(previousPosition, false));
        getImageView(currentPosition).setImageResource(getImageid(currentPosition, true));
    }

    private void stopSound() {
        // Stops the stream that playSound started, even if the sound setting changed since.
        if (streamId != 0)
            sound.stop(streamId);
    }

    private void releaseSound() {
        sound.release();
    }

    /**
     * Does nothing when the sound setting is off. The listener is registered before load so that
     * this load's completion reaches it. Each call loads the sample again and gets a new soundId.
     */
    private void playSound() {
        if (pereferencesUtlis.getIsSoundEnabled()) {
            sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays at full left and right volume, priority 0 and normal rate. Loop -1
                    // repeats the sample until stopSound stops this streamId.
                    streamId = sound.play(soundId, 1, 1, 0, -1, 1);
                }
            });
            soundId = sound.load(this, R.raw.police, 0);
        }
    }

    /**
     * Starts or stops the current page's mode according to isPoweredOn. Page 2 toggles the
     * flashlight whatever the flag says, so it relies on calls alternating between on and off.
     */
    private void toggleCurrentTask() {
        switch (currentPosition) {
            case 0:
                // Below API 23 the microphone permission is granted at install time, so recording
                // starts at once. On newer versions a missing grant triggers a request with code
                // 1, and onRequestPermissionsResult starts recording once it is granted.
                if (!isPoweredOn)
                    stopRecording();
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    startRecording();
                else {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    } else
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
                break;
            case 1:
                if (isPoweredOn)
                    flashUtlis.startStrobe();
                else
                    flashUtlis.stopStrobe();
                break;
            case 2:
                flashUtlis.toggleFlashLight();
                break;
            case 3:
                if (isPoweredOn)
                    startTextStuff();
                else
                    stopTextStuff();
                // Runs while this handler is still on the UI thread, so it comes before the first
                // tick's posted toggle, and that tick then decides what the LED does.
                flashUtlis.stopTextFlash();
                break;
            case 4:
                if (isPoweredOn)
                    flashUtlis.listenforShakes();
                else
                    flashUtlis.stopListeningShakes();
                break;
            case 5:
                if (isPoweredOn)
                    startPoliceStuff();
                else
                    stopPoliceStuff();
                break;
        }
    }

    private void stopRecording() {

        // timer only exists once startRecording has run (onDestroy may come while the permission
        // is still asked for); the random mode is cleared and the light turned off.
        soundMeter.stop();
        if (timer != null)
            timer.cancel();
        timer = null;
        flashUtlis.isRandom = false;
        flashUtlis.turnOff(true);
    }

    /**
     * The siren pairs the looping sound with the police light pattern in the flash helper.
     */
    private void startPoliceStuff() {
        playSound();
        flashUtlis.startPolice();
    }

    private void stopPoliceStuff() {
        // The stream is stopped but the pool is kept, so a later siren start can load and play
        // again.
        stopSound();
        flashUtlis.stopPolice();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens Splash and finishes this instance, so onDestroy
        // stops any running mode.
        startActivity(new Intent(this, Splash.class));
        finish();
    }

    private void openSettings() {
        // The ad, if one is loaded, shows over the panel as it opens.
        showAdmobInterstitial();
        settingContainer.setVisibility(View.VISIBLE);
    }

    private void closeSettings() {
        settingContainer.setVisibility(View.INVISIBLE);
        // Calls flashUtlis.updateFlash each time the panel closes, whether from the settings
        // button or the del icon.
        flashUtlis.updateFlash();
    }

    private void pagerStuff() {
        pager.setAdapter(myAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stop the task of the page being left, then start the new one
                if (isPoweredOn) {
                    // The flag is dropped only for this stop call and then restored.
                    // currentPosition still names the page being left at this point.
                    isPoweredOn = false;
                    toggleCurrentTask();
                    isPoweredOn = true;
                }
                // An unchanged position keeps previousPosition as it is, so showSelected redraws
                // the same pair of icons.
                if (position != currentPosition) {
                    previousPosition = currentPosition;
                    currentPosition = position;
                }
                showSelected();
                // Restarts the mode for the newly selected page, since currentPosition now holds
                // it.
                if (isPoweredOn)
                    toggleCurrentTask();
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    /**
     * Inflates one flash_item per page showing that page's big image. mainThing ends up pointing
     * at the most recently inflated page, and because ViewPager also builds neighbouring pages,
     * that need not be the visible one.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(CMainActivity.this);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.flash_item, collection, false);
            mainThing = (ImageView) layout.findViewById(R.id.main_thing);
            mainThing.setImageResource(ids[position]);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the same view that instantiateItem returned, which isViewFromObject matches
            // by identity.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Finds which page icon was clicked by comparing it with getImageView for each index, then
     * moves the pager. The mode switch itself happens in onPageSelected.
     */
    class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            previousPosition = currentPosition;
            for (int i = 0; i < ids.length; i++)
                if (getImageView(i) == v)
                    pager.setCurrentItem(i);
        }
    }

    class SeekChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user are saved, so setData's setProgress calls do not write
            // back.
            if (fromUser) {
                switch (seekBar.getId()) {
                    case R.id.mic_sense:
                        // Stored times ten. For example, progress 25 stores 250, which
                        // startRecording uses as its sampling period in ms.
                        pereferencesUtlis.updateMicSense(progress * 10);
                        break;
                    case R.id.shake_sen:
                        pereferencesUtlis.updateShakeSense(progress);
                        break;
                    case R.id.strobe_speed:
                        pereferencesUtlis.updateStrobeSpeed(progress);
                        break;
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.del:
                    // Flips the shared flag so that the next press of the settings button opens
                    // the panel again.
                    isSettingOpen = !isSettingOpen;
                    closeSettings();
                    break;
                case R.id.eula:
                    showEulaDialog();
                    break;
                case R.id.defaults:
                    // Clears every stored setting, then setData refreshes the widgets from
                    // whatever the helper now returns. Check boxes whose state changes write their
                    // value back through onCheckedChanged.
                    pereferencesUtlis.clearAll();
                    setData();
                    break;
                case R.id.rate:
                    // Opens the link in whatever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Glob.app_link)));
                    break;
                case R.id.aboutus:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Glob.acc_link)));
                    break;
                case R.id.privacy:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Glob.privacy_link)));
                    break;

            }

        }
    }

    /**
     * Creates the helpers, finds the views, wires the listeners, sets the seek bar maxima and
     * loads saved values. pereferencesUtlis must exist before flashUtlis, which receives it. The
     * maxima must be set before setData, or a stored strobe speed of 500 would be clamped to the
     * default maximum of 100.
     */
    private void setUpScreen() {
        myAdapter = new MyAdapter();
        pereferencesUtlis = new PereferencesUtlis(this);
        flashUtlis = new FlashUtlis(this, (LinearLayout) findViewById(R.id.main_icons),
                (RelativeLayout) findViewById(R.id.container), pereferencesUtlis);
        MainClickListener main = new MainClickListener();
        SettingClickListener setting = new SettingClickListener();
        SeekChange seekChange = new SeekChange();

        soundMeter = new SoundMeter();
        textbit = (TextView) findViewById(R.id.textbit);
        pager = (ViewPager) findViewById(R.id.pager);
        // The true argument reverses drawing order, so the cube transform draws pages correctly
        // while swiping.
        pager.setPageTransformer(true, new com.ToxicBakery.viewpager.transforms.CubeOutTransformer());
        settingContainer = (LinearLayout) findViewById(R.id.setting_container);
        settings = (ImageView) findViewById(R.id.sett);
        power = (ImageView) findViewById(R.id.power);
        fullscreen = (ImageView) findViewById(R.id.full);
        shake = (ImageView) findViewById(R.id.shake);
        lights = (ImageView) findViewById(R.id.lights);
        police = (ImageView) findViewById(R.id.siren);
        mic = (ImageView) findViewById(R.id.mic);
        torch = (ImageView) findViewById(R.id.torch);
        text = (ImageView) findViewById(R.id.text);


        color = (ImageView) findViewById(R.id.color);
        // The picker always opens on white, not on the stored color. Only OK saves the choice and
        // paints the swatch, and live selection changes do nothing.
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(CMainActivity.this)
                        .setTitle("Choose color")
                        .initialColor(Color.WHITE)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                pereferencesUtlis.setColor(selectedColor);
                                color.setBackgroundColor(selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .build()
                        .show();
            }
        });
        //Settings Item
        del = (ImageView) findViewById(R.id.del);
        mic_sense = (SeekBar) findViewById(R.id.mic_sense);
        strobe_speed = (SeekBar) findViewById(R.id.strobe_speed);
        shake_sense = (SeekBar) findViewById(R.id.shake_sen);
        soundCheck = (CheckBox) findViewById(R.id.police_sound);
        noti = (CheckBox) findViewById(R.id.call_noti);
        flash = (CheckBox) findViewById(R.id.screen_flash);
        eula = (Button) findViewById(R.id.eula);
        rate = (Button) findViewById(R.id.rate);
        defaults = (Button) findViewById(R.id.defaults);
        about = (Button) findViewById(R.id.aboutus);
        privacy = (Button) findViewById(R.id.privacy);
        sos_text = (EditText) findViewById(R.id.flash_text);
        surfaceView = (SurfaceView) findViewById(R.id.cam_view);


        //Listeners
        del.setOnClickListener(setting);
        eula.setOnClickListener(setting);
        rate.setOnClickListener(setting);
        about.setOnClickListener(setting);
        privacy.setOnClickListener(setting);
        defaults.setOnClickListener(setting);
        // Its click reaches SettingClickListener, whose switch has no case for this id. Saving is
        // done by the checked-change listener set below.
        flash.setOnClickListener(setting);

        mic_sense.setOnSeekBarChangeListener(seekChange);
        shake_sense.setOnSeekBarChangeListener(seekChange);
        strobe_speed.setOnSeekBarChangeListener(seekChange);
        soundCheck.setOnCheckedChangeListener(this);
        flash.setOnCheckedChangeListener(this);
        noti.setOnCheckedChangeListener(this);
        settings.setOnClickListener(this);
        power.setOnClickListener(this);
        fullscreen.setOnClickListener(this);
        findViewById(R.id.cam).setOnClickListener(this);
        shake.setOnClickListener(main);
        mic.setOnClickListener(main);
        torch.setOnClickListener(main);
        lights.setOnClickListener(main);
        police.setOnClickListener(main);
        text.setOnClickListener(main);
        // The text is saved only when the field loses focus. It is upper-cased first, so help is
        // stored as HELP. An empty field is refilled and stored as SOS, so getTextbit never sees
        // an empty string from here.
        sos_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = sos_text.getText().toString().toUpperCase();
                    if (s.length() == 0) {
                        s = "SOS";
                        sos_text.setText(s);
                    }
                    pereferencesUtlis.updateSosText(s);
                }
            }
        });
        //Setting up
        mic_sense.setMax(100);
        shake_sense.setMax(30);
        strobe_speed.setMax(1000);
        setData();
    }

    /**
     * Mic sense is stored times ten and shown divided by ten with integer division. For example, a
     * stored 255 shows as progress 25.
     */
    private void setData() {

        soundCheck.setChecked(pereferencesUtlis.getIsSoundEnabled());
        noti.setChecked(pereferencesUtlis.getIsNotiEnabled());
        flash.setChecked(pereferencesUtlis.getIsFlashEnabled());
        color.setBackgroundColor(pereferencesUtlis.getColor());
        mic_sense.setProgress(pereferencesUtlis.getMicSense() / 10);
        shake_sense.setProgress(pereferencesUtlis.getShakeSense());
        strobe_speed.setProgress(pereferencesUtlis.getStrobeSpeed());
        sos_text.setText(pereferencesUtlis.getText());
    }

    /**
     * Shows the seizure warning. Both buttons only close the dialog, and nothing is recorded about
     * which one was pressed.
     */
    private void showEulaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("This Application will blink the flash LED and screen light in a fast rate which is known to cause seizures or other negative health effects.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Samples the meter at a fixed rate whose period is the stored mic sense in ms, at least the
     * bar's step of 10 ms (scheduleAtFixedRate rejects 0). Each sample alone decides on or off.
     */
    private void startRecording() {
        soundMeter.start();

        timer = new Timer();
        flashUtlis.isRandom = true;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {


                // Read on the timer thread, so sampling does not block the UI thread. Only the
                // on/off decision is posted.
                final Double amplitude = soundMeter.getAmplitude();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A sample posted before stopRecording does nothing.
                        if (timer == null)
                            return;
                        // Amplitudes above 3000 light the LED. Anything else, including exactly
                        // 3000, turns it off.
                        if (amplitude > 3000) {
                            flashUtlis.turnOn(true);
                        } else {
                            flashUtlis.turnOff(true);
                        }

                    }
                });


            }
        }, 0, Math.max(10, pereferencesUtlis.getMicSense()));
    }

    /**
     * Opens the default camera only when the flash helper holds none, then shares that object with
     * it. Rotating the preview by 90 degrees suits a portrait screen. An IOException from
     * setPreviewDisplay is printed and the preview is not started.
     */
    private void setCamView() {
        if (flashUtlis.camera == null) {
            flashUtlis.camera = android.hardware.Camera.open();
        }
        surfaceView.setVisibility(View.VISIBLE);
        try {
            flashUtlis.camera.setPreviewDisplay(surfaceView.getHolder());
            flashUtlis.camera.setDisplayOrientation(90);
            flashUtlis.camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Code 1 comes from toggleCurrentTask for the microphone. Code 0 hands off to
     * flashUtlis.cameraStuff, and code 2 passes the notification box state to the preferences
     * helper. An empty grantResults, as on a cancelled request, counts as a denial, and every
     * denial shows a toast and finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    flashUtlis.cameraStuff();
                else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                    finish();

                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startRecording();
                else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pereferencesUtlis.specialUpdate(noti.isChecked());
                else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Hides the surface and detaches the preview display from the shared camera. An IOException is
     * printed.
     */
    private void stopCamView() {
        if (flashUtlis.camera != null)
            surfaceView.setVisibility(View.INVISIBLE);

        try {
            flashUtlis.camera.setPreviewDisplay(null);
            surfaceView.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen closed while powered stops its page's task, as the power button does.
        if (isPoweredOn) {
            isPoweredOn = false;
            toggleCurrentTask();
        }
        // These steps come after the mode stop above, so stopSound can still use the pool before
        // releaseSound frees it.
        flashUtlis.releaseCamera();
        flashUtlis.stopListeningShakes();
        releaseSound();
        super.onDestroy();
    }

    /**
     * From API 21 the pool is built with audio attributes. Older versions use the constructor
     * form.
     */
    protected void createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        // Marks the siren as game sonification audio for the system's volume and routing rules.
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        sound = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .build();

    }

    protected void createOldSoundPool() {
        // Allows at most 5 streams at once on the music stream. Quality 0 is the value this
        // constructor takes.
        sound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Sets the same visibility on the nine control icons. The color, camera and navigation buttons
     * are not touched.
     */
    private void hideAllButtons(int visible) {
        settings.setVisibility(visible);
        fullscreen.setVisibility(visible);
        power.setVisibility(visible);
        mic.setVisibility(visible);
        police.setVisibility(visible);
        shake.setVisibility(visible);
        torch.setVisibility(visible);
        lights.setVisibility(visible);
        text.setVisibility(visible);

    }

    /**
     * Only the fullscreen button is shown while powered on and hidden while off.
     */
    private void hideorShowExtrabuttons(int visible) {
        fullscreen.setVisibility(visible);
    }
    /**
     * Builds a new ad object on every resume and starts loading it. showFBInterstitial shows it
     * only once loaded, so if loading takes longer than the 3 s post, nothing shows that time.
     */
    private void loadFBInterstitialAd(){

        interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Preloads the next ad and cancels any pending auto-show. Setting
                // isInterstitialDismissed stops later resumes from scheduling another.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                isInterstitialDismissed = true;
            }
        });
        interstitialAdFB.loadAd();
    }
    private void showFBInterstitial(){
        // Skips quietly when no ad object exists yet or loading has not finished.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // Posts the show 3000 ms after each resume until the first dismissal.
        if (!isInterstitialDismissed) {
            handler.postDelayed(runnable, 3000);
        }
    }

    /**
     * Created once in onCreate and reloaded after every close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one closes, so the next power press or settings
                // open can show it.
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows only an ad that has already loaded. Otherwise the caller continues with no ad.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }

    }
}
