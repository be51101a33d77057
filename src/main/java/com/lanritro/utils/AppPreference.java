/*
 * Wraps one private SharedPreferences file with typed get and put pairs. Each put applies at once
 * to the in-memory values and writes to disk in the background through apply(), so a get straight
 * after a put sees the new value. Instances are cheap and interchangeable because they all resolve
 * to the same named file.
 */
package com.lanritro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    private static final String PREFERENCES_NAME = "lanritro_preferences";
    private final SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        // The application context is used so the preferences do not hold on to an activity.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android keeps one SharedPreferences per name, so every instance sees the same values.
     */
    public static AppPreference getAppPreferences(Context context) {
        // A new wrapper is built on each call; it is not a cached singleton.
        return new AppPreference(context);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Removes every key in this file, not just the ones the app set through this class.
     */
    public void clearAllPreferences() {
        sharedPreferences.edit().clear().apply();
    }
}
