/*
 * Names the active network by asking ConnectivityManager for its active NetworkInfo.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkManager {
    private NetworkManager() {
    }

    /**
     * The type name of the active network, e.g. "WIFI", or "NONE".
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the answer is NONE. Otherwise the type name is returned as
        // NetworkInfo gives it, with no default applied.
        return networkInfo == null ? "NONE" : networkInfo.getTypeName();
    }
}
