/*
 * Wraps the app preference store for push registration. It saves and reads the registration token
 * and the app version code it was saved under, reads the installed version code from the package
 * manager, and checks for Google Play Services. A single shared instance is built from the first
 * context passed to getInstance, and every later call reuses it with that context. Readers fall
 * back to an empty token and to Integer.MIN_VALUE when nothing is stored, and GcmRegister treats
 * either case as no registration.
 */
package com.lanritro.fcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanritro.utils.AppPreference;
import com.lanritro.utils.Logger;

public class GcmUtils
{
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    private static GcmUtils gcmUtils;
    private Context context;

    protected GcmUtils(Context context)
    {
        this.context = context;
    }

    /**
     * Contexts passed after the instance exists are ignored, so only the first one reaches the
     * preference and Play Services calls.
     */
    public static GcmUtils getInstance(Context context)
    {
        if (gcmUtils != null)
        {
            return gcmUtils;
        }
        gcmUtils = new GcmUtils(context);
        return gcmUtils;
    }

    /**
     * Uses the context argument, not the stored one, and turns a missing-package error into an
     * unchecked exception.
     */
    public int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK and
     * log the reason if it doesn't.
     */
    public boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Logger.debug("Play service not available");
            }
            else
            {
                Logger.debug("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public void setAppVersionPref(int appVersion)
    {
        AppPreference.getAppPreferences(context).putInt(PROPERTY_APP_VERSION, appVersion);
    }

    public int getAppVersionFromPref()
    {
        // Integer.MIN_VALUE marks a missing entry, so comparing it with the installed version code
        // reports a change until a version has been saved.
        return AppPreference.getAppPreferences(context).getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

    }

    public void setRegIdToPref(String token)
    {
        AppPreference.getAppPreferences(context).putString(PROPERTY_REG_ID, token);
    }

    public String getRegIdFromPref()
    {
        return AppPreference.getAppPreferences(context).getString(PROPERTY_REG_ID, "");

    }
}
