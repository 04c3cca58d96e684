/*
 * Reads the application's user-visible label through the package manager and converts it to a
 * String.
 */
package com.pridalio.android.gamebase.base.util;

import android.content.Context;

public final class AppUtil {
    private AppUtil() {
    }

    /**
     * The app's label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
