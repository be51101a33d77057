/*
 * Saves the token carried in the fcmTokenValue extra of each broadcast it receives as the stored
 * registration ID, replacing any earlier value; a broadcast without that extra passes null to the
 * store.
 */
package com.lanritro.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanritro.utils.AppConstants;

public class PushTokenRefreshBroadcastReceiver extends BroadcastReceiver implements AppConstants {

    @Override
    public void onReceive(Context context, Intent intent) {

        String updatedToken = intent.getStringExtra("fcmTokenValue");
        Log.d("PushToken", "PushTokenRefreshBroadcastReceiver updated token: " + updatedToken);
        GcmUtils.getInstance(context).setRegIdToPref(updatedToken);

    }
}
