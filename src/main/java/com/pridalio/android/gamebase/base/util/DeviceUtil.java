/*
 * Static readers of device facts: the Android ID from secure settings, the OS release and model
 * from android.os.Build, and the carrier name, SIM country and operator code from the telephony
 * service. Each carrier reader fetches that service anew through telephony(), and every value is
 * returned as the platform gives it, with no case change.
 */
package com.pridalio.android.gamebase.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * The Android ID, or null when there is none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetworkOperatorName(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getSimCountryIso(Context context) {
        return telephony(context).getSimCountryIso();
    }

    /**
     * MCC and MNC of the network operator, e.g. "45005".
     */
    public static String getNetworkOperator(Context context) {
        return telephony(context).getNetworkOperator();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
