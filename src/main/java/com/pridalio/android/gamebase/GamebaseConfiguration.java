/*
 * Holds, unchanged, the seven values a game passes in. Nothing is checked or defaulted, so a null
 * passed in comes back as null.
 */
package com.pridalio.android.gamebase;

/**
 * The app's settings that the game hands to GamebaseSystemInfo.setConfiguration.
 */
public final class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String zoneType;
    private final String gameEngine;
    private final String serverApiVersion;
    private final String storeCode;
    private final String displayLanguageCode;

    /**
     * Argument order matters because all seven parameters are Strings. For example, "real" and
     * "UNITY" in the third and fourth places set the zone type to real and the engine to UNITY,
     * and swapping them still compiles but swaps the values.
     */
    public GamebaseConfiguration(String appId, String appVersion, String zoneType, String gameEngine,
                                 String serverApiVersion, String storeCode, String displayLanguageCode) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.zoneType = zoneType;
        this.gameEngine = gameEngine;
        this.serverApiVersion = serverApiVersion;
        this.storeCode = storeCode;
        this.displayLanguageCode = displayLanguageCode;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getZoneTypeInternal() {
        return this.zoneType;
    }

    public String getGameEngine() {
        return this.gameEngine;
    }

    public String getServerApiVersionInternal() {
        return this.serverApiVersion;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    public String getDisplayLanguageCode() {
        return this.displayLanguageCode;
    }
}
