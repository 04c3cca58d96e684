package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {
    private UiThreadHelper() {
    }

    /**
     * Runs at once on the main thread, else posts to the main looper.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(final Runnable runnable, final long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
