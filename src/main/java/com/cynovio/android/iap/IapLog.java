/*
 * Passes an info-level tag and message straight to android.util.Log.
 */
package com.cynovio.android.iap;

import android.util.Log;

public final class IapLog {
    private IapLog() {
    }

    public static void i(final String tag, final String message) {
        Log.i(tag, message);
    }
}
