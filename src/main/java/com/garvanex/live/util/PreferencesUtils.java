/*
 * Static helpers over a private SharedPreferences file chosen on every call. Writes use apply, so
 * they go to disk asynchronously while later reads in the same process already see them.
 */
package com.garvanex.live.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SharedPreferences file named by the caller.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Empties only the named file; other preference files are left as they are.
     */
    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }
}
