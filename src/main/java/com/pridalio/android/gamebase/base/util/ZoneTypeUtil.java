/*
 * Classifies zone-type strings by exact, case-sensitive match: "alpha" and "beta" are test zones,
 * "real" is real, and null or anything else is neither.
 */
package com.pridalio.android.gamebase.base.util;

/**
 * Zone types.
 */
public final class ZoneTypeUtil {
    private ZoneTypeUtil() {
    }

    /**
     * True for the test zones.
     */
    public static boolean isTestZone(String zoneType) {
        return "alpha".equals(zoneType) || "beta".equals(zoneType);
    }

    public static boolean isRealZone(String zoneType) {
        return "real".equals(zoneType);
    }
}
