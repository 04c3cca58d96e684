/*
 * Guards thread rules by comparing the calling thread's looper with the main looper and throwing
 * IllegalStateException when the call is on the wrong side. A thread with no looper counts as off
 * the UI thread.
 */
package com.cynovio.android.util;

import android.os.Looper;

public final class Validate {
    private Validate() {
    }

    public static void runningOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread.");
        }
    }

    public static void runningNotOnUiThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the UI thread.");
        }
    }
}
