/*
 * Receives Firebase token refreshes and passes each new token, through an in-app broadcast, to
 * PushTokenRefreshBroadcastReceiver, which writes it to preferences.
 */
package com.lanritro.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanritro.utils.AppConstants;

public class PushInstanceIDService extends FirebaseInstanceIdService implements AppConstants {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("PushToken", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    // Broadcasts the new token inside the app so it can be stored.
    private void sendRegistrationToServer(String token) {
        Intent tokenRefreshIntent = new Intent("fcmTokenRefresh");
        // Limits delivery to this package; the fcmTokenValue extra name must match the one the
        // receiver reads.
        tokenRefreshIntent.setPackage(getPackageName());
        tokenRefreshIntent.putExtra("fcmTokenValue", token);
        sendBroadcast(tokenRefreshIntent);
    }
}
