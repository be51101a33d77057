package com.lanritro.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanritro.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks for a stored registration id and, when none is usable, requests a new token in the
 * background; the result always goes to the delegate given to the constructor.
 */
public class GcmRegister
{
    private Context context;
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    String regid;

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    private RegisterDeviceAsyncTask.RegisterDeviceDelegate delegate;

    /**
     * Leaves context and delegate null, so startRegister throws on an instance built this way.
     */
    public GcmRegister()
    {

    }

    public GcmRegister(Context context, RegisterDeviceAsyncTask.RegisterDeviceDelegate delegate)
    {
        this.context = context;
        this.delegate = delegate;
    }

    public void startRegister()
    {
        // Keeps only the application context, so an activity passed in is not held by the
        // background task or the GcmUtils singleton.
        context = context.getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (GcmUtils.getInstance(context).checkPlayServices())
        {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            // An empty id means either no stored token or a stored one from another app version;
            // both cases register again.
            if (regid.isEmpty())
            {
                registerInBackground();
            }
            else
            {
                // A cached id is reported synchronously on the caller's thread, whereas a fresh
                // registration reports later on the main thread.
                delegate.registerDeviceResult(regid, "SUCCESS");
            }

        }
        else
        {
            // The delegate is never called here, so callers waiting on a result get nothing when
            // Play Services are missing.
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground()
    {
        RegisterDeviceAsyncTask registerDeviceAsyncTask = new RegisterDeviceAsyncTask(context);
        registerDeviceAsyncTask.setDelegate(new RegisterDeviceResult());
        // The task is passed to its own execute overload, which picks serial or thread-pool
        // execution by SDK level.
        registerDeviceAsyncTask.execute(registerDeviceAsyncTask);
    }

    /**
     * Gets the current registration ID for application on GCM service, if
     * there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context)
    {
        String registrationId = GcmUtils.getInstance(context).getRegIdFromPref();
        if (registrationId.isEmpty())
        {
            Logger.debug("Registration not found.");
            return "";
        }
        else
        {
            // Check if app was updated; if so, it must clear the registration
            // ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = GcmUtils.getInstance(context).getAppVersionFromPref();
            int currentVersion = GcmUtils.getInstance(context).getAppVersion(context);
            // The stored version defaults to Integer.MIN_VALUE, so a token saved without a version
            // never matches and triggers registration.
            if (registeredVersion != currentVersion)
            {
                Logger.debug("App version changed.");
                return "";
            }
        }

        return registrationId;

    }


    /**
     * Forwards the background result to the outer delegate; a failure arrives as a null id with an
     * "Error :" message.
     */
    private class RegisterDeviceResult implements RegisterDeviceAsyncTask.RegisterDeviceDelegate
    {

        @Override
        public void registerDeviceResult(String registrationId, String message)
        {
            Logger.debug("Register device result " + registrationId);
            Logger.debug("Message " + message);
            delegate.registerDeviceResult(registrationId, message);
        }
    }

}
