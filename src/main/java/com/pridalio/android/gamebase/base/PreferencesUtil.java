/*
 * Reads and writes strings in one private SharedPreferences file, opened through the application
 * context that GamebaseSystemInfo holds, so that singleton must be initialized before any call
 * here. saveString and putString behave the same.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.gamebase.GamebaseSystemInfo;

/**
 * Strings kept in the app's SharedPreferences. A null value removes the key.
 */
public final class PreferencesUtil {
    /**
     * Name of the single preferences file that every method here reads or writes.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.android.gamebase";

    private PreferencesUtil() {
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply() updates the in-memory values at once, so an immediate getString sees the change,
        // and writes to disk in the background.
        editor.apply();
    }

    private static SharedPreferences preferences() {
        Context context = GamebaseSystemInfo.getInstance().getApplicationContext();
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
