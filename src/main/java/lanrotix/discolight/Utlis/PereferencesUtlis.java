/*
 * Reads and writes the app's settings in the private "MyPref" SharedPreferences under the keys
 * from Constants, through one Editor per instance. The setters put a value and then apply it.
 * Getters supply defaults when a key is absent: flash and sound on, call notification off, strobe
 * 100, shake 17, mic 100, text "SOS" and colour white.
 */
package lanrotix.discolight.Utlis;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import lanrotix.discolight.Other.Constants;
import lanrotix.discolight.R;

public class PereferencesUtlis {
    
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    
    public PereferencesUtlis(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // One editor is reused for every write. apply updates the in-memory values at once and
        // writes to disk in the background.
        editor = sharedPreferences.edit();
        editor.apply();
    }


    public void updateMicSense(int val) {
        editor.putInt(Constants.mic, val);
        editor.apply();
    }

    public void updateShakeSense(int val) {
        editor.putInt(Constants.shake, val);
        editor.apply();
    }

    public void updateStrobeSpeed(int val)
    {
        editor.putInt(Constants.strobe, val);
        editor.apply();
    }

    /**
     * id is the view id of a settings switch. An unknown id writes nothing, though apply still
     * runs.
     */
    public void updatecheckSettings(boolean isChecked, int id) {
        switch (id) {
            case R.id.screen_flash: {
                editor.putBoolean(Constants.flash, isChecked);
                break;
            }
            case R.id.police_sound: {
                editor.putBoolean(Constants.sound, isChecked);
                break;
            }
            case R.id.call_noti: {
                // Before API 23 the phone-state permission is granted at install, so the choice is
                // stored at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    editor.putBoolean(Constants.noti, isChecked);
                else
                    checkForPermission(isChecked);
                break;
            }
        }
        editor.apply();
    }

    /**
     * Stores the call-notification flag with no permission check, unlike the call_noti path in
     * updatecheckSettings.
     */
    public void specialUpdate(boolean isChecked)
    {
        editor.putBoolean(Constants.noti, isChecked);
        editor.apply();
    }

    // Asks for the phone state permission when it is missing, otherwise stores the setting.
    private void checkForPermission(boolean isChecked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is requested (request code 2), nothing is stored, so the setting
            // keeps its previous value. The put in the else branch is not applied here; it relies
            // on the apply in updatecheckSettings after the switch.
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        } else {
            editor.putBoolean(Constants.noti, isChecked);
        }

    }

    public void updateSosText(String text)
    {
        editor.putString(Constants.text, text);
        editor.apply();
    }

    public boolean getIsSoundEnabled() {
        return sharedPreferences.getBoolean(Constants.sound, true);
    }

    public boolean getIsFlashEnabled() {
        return sharedPreferences.getBoolean(Constants.flash, true);
    }

    public boolean getIsNotiEnabled() {
        return sharedPreferences.getBoolean(Constants.noti, false);
    }

    public int getStrobeSpeed()
    {
        // Used by FlashUtlis as the strobe timer period in milliseconds.
        return sharedPreferences.getInt(Constants.strobe, 100);
    }

    public int getShakeSense() {
        // 17 tenths of g becomes a shake threshold of 1.7 g.
        return sharedPreferences.getInt(Constants.shake, 17);
    }

    public int getMicSense() {
        return sharedPreferences.getInt(Constants.mic, 100);
    }

    public String getText() {
        return sharedPreferences.getString(Constants.text, "SOS");
    }
    
    public void clearAll() {
        // Removes every key, so each getter returns its default afterwards.
        editor.clear();
        editor.apply();
    }

    public void setColor(int color) {
        editor.putInt(Constants.color, color);
        editor.apply();
    }

    public int getColor() {
        return sharedPreferences.getInt(Constants.color, Color.WHITE);
    }
}
