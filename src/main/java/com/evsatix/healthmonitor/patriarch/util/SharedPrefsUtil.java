/*
 * Static getters and setters over one private SharedPreferences file named by PREFS_NAME. Each
 * call looks the file up by name, and every write goes through apply.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and cached replies, all in one preferences file.
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        // defValue comes back when the key is missing.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
