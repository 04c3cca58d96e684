package com.pridalio.android.gamebase;

import java.util.HashMap;
import java.util.Map;

/**
 * What the launching server answers: here, the IAP app id of each store code.
 */
public final class LaunchingInfo {
    private final Map<String, String> iapIds;

    public LaunchingInfo(Map<String, String> iapIds) {
        this.iapIds = new HashMap<>(iapIds);
    }

    public String getIapId(String storeCode) {
        return this.iapIds.get(storeCode);
    }
}
