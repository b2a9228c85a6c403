/*
 * Static get and put wrappers over one private SharedPreferences file. Each getter passes its
 * default straight through. Each putter opens an editor, writes one key and calls apply, which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.ixdemex.clicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Get and put of the app's settings, all in one SharedPreferences file.
 */
public class PreferenceUtil {

    /**
     * Every accessor opens the file by this name, so renaming it makes previously saved settings
     * read back as their defaults.
     */
    private static final String PREFERENCE_NAME = "clicker_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // Because apply updates memory before the disk write, a get right after a put already sees
        // the new value.
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
