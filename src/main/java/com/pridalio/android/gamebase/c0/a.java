package com.pridalio.android.gamebase.c0;

import android.content.Context;

public final class a {
    private a() {
    }

    /**
     * The app's label.
     */
    public static String a(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
