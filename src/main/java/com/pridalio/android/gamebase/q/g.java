package com.pridalio.android.gamebase.q;

/**
 * Zone types.
 */
public final class g {
    private g() {
    }

    /**
     * True for the test zones.
     */
    public static boolean a(String zoneType) {
        return "alpha".equals(zoneType) || "beta".equals(zoneType);
    }

    public static boolean b(String zoneType) {
        return "real".equals(zoneType);
    }
}
