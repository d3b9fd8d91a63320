/*
 * Typed load and save pairs over the context's default shared preferences, fetched again on each
 * call. Each load returns its default when the key is absent, and loadPrefString returns null
 * then. Reading a key stored under another type throws ClassCastException.
 */
package com.jaldara.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences. Saving a null string removes the key.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int loadPrefInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void savePrefInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // load right after this sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean loadPrefBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long loadPrefLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String loadPrefString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void savePrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
