/*
 * Blinks the flash while the phone rings: each phone-state broadcast starts LEDNotiService on
 * RINGING and stops it on IDLE or OFFHOOK. Nothing happens unless call notification is enabled in
 * preferences. The outgoing-call broadcast is passed over.
 */
package lanrotix.discolight.CallNoti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import lanrotix.discolight.Utlis.PereferencesUtlis;

public class CallFlashReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!new PereferencesUtlis(context).getIsNotiEnabled())
            return;

        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // This code will execute whenever the phone state changes (incoming call, outgoing call, hang up, etc.)
            String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // A hang-up or missed call (IDLE) and an answered call (OFFHOOK) both end the
            // blinking; stopping a service that is not running has no effect.
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                context.stopService(new Intent(context, LEDNotiService.class));
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                context.stopService(new Intent(context, LEDNotiService.class));
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                context.startService(new Intent(context, LEDNotiService.class));
            }
        }
    }
}
