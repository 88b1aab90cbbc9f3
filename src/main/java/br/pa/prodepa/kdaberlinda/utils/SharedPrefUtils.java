/*
 * Static helpers that fetch the default SharedPreferences from the given Context on every call and
 * read, write or remove a single boolean or integer key.
 */
package br.pa.prodepa.kdaberlinda.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPrefUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later read in the same process sees the new value, but a failed write is never reported.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void removePreferenceForKey(Context context, String key) {
        // After removal the getters return the caller's default again; this differs from storing
        // false or 0 only for code that checks contains().
        getPreferences(context).edit().remove(key).apply();
    }
}
