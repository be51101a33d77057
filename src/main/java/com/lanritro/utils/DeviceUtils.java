/*
 * Reads the device's ANDROID_ID and finishes every activity listed in
 * ApplicationController.activityStack.
 */
package com.lanritro.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lanritro.application.ApplicationController;

import java.util.ArrayList;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Finishes every activity the screens registered in ApplicationController.activityStack.
     */
    public void clearActivityStack() {
        // Works on a copy for the same reason as ActivityHelperImpl: the list is cleared right
        // away, while the activities are destroyed later.
        for (Activity activity : new ArrayList<>(ApplicationController.activityStack)) {
            activity.finish();
        }
        ApplicationController.activityStack.clear();
    }
}
