package com.pridalio.android.gamebase.c0;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class d {
    private d() {
    }

    /**
     * The Android ID, or null when there is none.
     */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String b() {
        return Build.VERSION.RELEASE;
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String e(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String f(Context context) {
        return telephony(context).getSimCountryIso();
    }

    /**
     * MCC and MNC of the network operator, e.g. "45005".
     */
    public static String g(Context context) {
        return telephony(context).getNetworkOperator();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
