/*
 * Holds app, device and configuration facts in one lazily created instance and answers queries
 * about them. setConfiguration copies ids, versions, zone, engine and store code into fields.
 * initialize supplies the Context and language that the app-name, carrier, network, device-key and
 * language getters read, so those calls must follow it. Country code, device key and guest UUID
 * are worked out once and cached, and the last two are also kept in preferences so later runs
 * reuse them. Each store code change is checked and then reported to the registered listeners as
 * either an accepted or a rejected change.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.AppUtil;
import com.pridalio.android.gamebase.base.util.DeviceUtil;
import com.pridalio.android.gamebase.base.util.LocaleUtil;
import com.pridalio.android.gamebase.base.util.UUIDUtil;
import com.pridalio.android.gamebase.base.util.ZoneTypeUtil;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.PatternSyntaxException;

public final class GamebaseSystemInfo {

    private GamebaseConfiguration configuration;
    private GamebaseLanguage gamebaseLanguage;
    private Context applicationContext;
    private String appId;
    private String appVersion;
    private String zoneType;
    private String gameEngine;
    private String storeCode;
    private String deviceKey;
    private String guestUUID;
    private String countryCode;
    private String serverApiVersion;
    private boolean debugMode = false;
    /**
     * A copy-on-write set, so notification walks a snapshot: a listener may add or remove
     * listeners inside its callback without a ConcurrentModificationException. Adding an equal
     * listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<OnSystemInfoListener> systemInfoListeners = new CopyOnWriteArraySet<>();

    /**
     * Private, so the holder class makes the only instance.
     */
    private GamebaseSystemInfo() {
    }

    /**
     * InstanceHolder is loaded on the first call, so the instance is built lazily, and class
     * initialization in the JVM makes that happen once even when several threads call at the same
     * time.
     */
    public static GamebaseSystemInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        // The configuration must not be null. The store code goes through the validation in
        // setStoreCode.
        this.configuration = configuration;
        // setStoreCode runs last, so a listener woken by the store code event can already read the
        // new app id, version, zone, engine and API version.
        this.setAppId(configuration.getAppId());
        this.setAppVersion(configuration.getAppVersion());
        this.setZoneType(configuration.getZoneTypeInternal());
        this.setGameEngine(configuration.getGameEngine());
        this.setServerApiVersion(configuration.getServerApiVersionInternal());
        this.setStoreCode(configuration.getStoreCode());
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    void setServerApiVersion(String apiVersion) {
        this.serverApiVersion = apiVersion;
    }

    protected void setStoreCode(String storeCode) {
        String previousStoreCode = this.storeCode;
        // The check ignores case, so going from "GG" to "gg" changes nothing and fires no event.
        // When no code was set before, the new code always goes through validation.
        if (previousStoreCode == null || !previousStoreCode.equalsIgnoreCase(storeCode)) {
            // Null, empty, or (when GamebaseCore.getInstance().hasLaunchingInfo() holds) a code
            // without an IAP id is rejected. The old code stays, listeners get a wrong-code event,
            // and "null" appears only in the log and the event.
            if (storeCode == null || storeCode.equalsIgnoreCase("") || GamebaseCore.getInstance().hasLaunchingInfo() && !this.isValidStoreCode(storeCode)) {
                if (storeCode == null) {
                    storeCode = "null";
                }

                Logger.w("GamebaseSystemInfo", "Set store code to '" + storeCode + "'. But there is no information in TOAST IAP Console.");
                this.notifyWrongChangedStoreCode(previousStoreCode, storeCode);
            } else {
                // The field changes before listeners run, so a listener that calls getStoreCode
                // sees the new code.
                this.storeCode = storeCode;
                this.notifyStoreCodeChanged(previousStoreCode, storeCode);
            }
        }

    }

    /**
     * Call this before any getter that uses the Context or language. getDisplayLanguageCode reads
     * the language stored here directly, while getGamebaseLanguage has its own fallback.
     */
    public void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        this.applicationContext = context;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppName() {
        return AppUtil.getAppName(this.applicationContext);
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

    public String getCarrierCode() {
        return DeviceUtil.getNetworkOperator(this.applicationContext);
    }

    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(this.applicationContext);
    }

    public GamebaseConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Reads the configuration, so setConfiguration must come first. getDisplayLanguageCode asks
     * the GamebaseLanguage instead.
     */
    public String getConfigurationLanguageCode() {
        return this.configuration.getDisplayLanguageCode();
    }

    public String getCountryCode() {
        // Cached after the first lookup. Order: SIM, then locale, else "ZZ". Locale.ROOT keeps
        // letters stable in any default locale, e.g. "kr" becomes "KR".
        if (this.countryCode == null || this.countryCode.isEmpty()) {
            String countryCodeFromSIM = DeviceUtil.getSimCountryIso(this.applicationContext);
            Logger.v("GamebaseSystemInfo", "Country code from SIM: " + countryCodeFromSIM);
            if (countryCodeFromSIM == null || countryCodeFromSIM.isEmpty()) {
                countryCodeFromSIM = LocaleUtil.getCountry();
                Logger.v("GamebaseSystemInfo", "Country code from locale: " + countryCodeFromSIM);
            }

            this.countryCode = countryCodeFromSIM != null && !countryCodeFromSIM.isEmpty() ? countryCodeFromSIM.toUpperCase(Locale.ROOT) : "ZZ";
        }

        Logger.v("GamebaseSystemInfo", "Country code: " + this.countryCode);
        return this.countryCode;
    }

    /**
     * Locale only and recomputed on each call, unlike getCountryCode, which also checks the SIM
     * and caches. A missing value gives "ZZ".
     */
    public String getCountryCodeOfDevice() {
        String countryCodeFromLocale = LocaleUtil.getCountry();
        if (countryCodeFromLocale == null || countryCodeFromLocale.isEmpty()) {
            countryCodeFromLocale = "ZZ";
        }

        return countryCodeFromLocale.toUpperCase(Locale.ROOT);
    }

    /**
     * SIM only and recomputed on each call. For example, "jp" gives "JP", and a null or empty ISO
     * gives "ZZ".
     */
    public String getCountryCodeOfUSIM() {
        String countryCodeFromSIM = DeviceUtil.getSimCountryIso(this.applicationContext);
        if (countryCodeFromSIM == null || countryCodeFromSIM.isEmpty()) {
            countryCodeFromSIM = "ZZ";
        }

        return countryCodeFromSIM.toUpperCase(Locale.ROOT);
    }

    public String getDeviceKey() {
        // Order: saved preference, then the Android ID, then a random UUID. A newly made key is
        // saved, so later runs reuse it.
        if (this.deviceKey == null) {
            this.deviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i("GamebaseSystemInfo", "Load device key from preferences: " + this.deviceKey);
            if (this.deviceKey == null) {
                this.deviceKey = DeviceUtil.getAndroidId(this.applicationContext);
                Logger.i("GamebaseSystemInfo", "generate by android id device key: " + this.deviceKey);
                if (this.deviceKey == null) {
                    this.deviceKey = UUIDUtil.generate();
                    Logger.i("GamebaseSystemInfo", "generate by UUID device key: " + this.deviceKey);
                }

                // The key is saved whether it came from the Android ID or a UUID, so later runs
                // load it from preferences and skip both sources.
                PreferencesUtil.saveString("device_key", this.deviceKey);
            }
        }

        Logger.i("GamebaseSystemInfo", "device key: " + this.deviceKey);
        return this.deviceKey;
    }

    public String getDeviceLanguageCode() {
        return LocaleUtil.getLanguage();
    }

    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public String getDisplayLanguageCode() {
        return this.gamebaseLanguage.getDisplayLanguageCode();
    }

    public String getGameEngine() {
        return this.gameEngine;
    }

    /**
     * Before initialize, each call returns a new GamebaseLanguage that is not stored, so changes
     * made to it do not last.
     */
    public GamebaseLanguage getGamebaseLanguage() {
        if (this.gamebaseLanguage == null) {
            Logger.e("GamebaseSystemInfo", "Initialize Gamebase First");
            return new GamebaseLanguage();
        } else {
            return this.gamebaseLanguage;
        }
    }

    /**
     * Works like getDeviceKey but without the Android ID step. The first run stores a random UUID
     * under "guest_uuid", and every later call or run returns that same value.
     */
    public String getGuestUUID() {
        if (this.guestUUID == null) {
            this.guestUUID = PreferencesUtil.getString("guest_uuid", null);
            Logger.i("GamebaseSystemInfo", "Load guest UUID from preferences: " + this.guestUUID);
            if (this.guestUUID == null) {
                this.guestUUID = UUIDUtil.generate();

                Logger.i("GamebaseSystemInfo", "generate guest UUID: " + this.guestUUID);
                PreferencesUtil.saveString("guest_uuid", this.guestUUID);
            }
        }

        Logger.i("GamebaseSystemInfo", "guest UUID: " + this.guestUUID);
        return this.guestUUID;
    }

    public String[] getNetworkCapabilities() {
        // No active network gives null capabilities and so an empty array.
        ConnectivityManager connectivityManager = (ConnectivityManager)this.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities == null) {
            return new String[0];
        } else {
            return this.parseNetworkCapabilities(capabilities.toString());
        }
    }

    // Extracts the "&"-separated entries that follow "Capabilities: " in the description
    String[] parseNetworkCapabilities(String capabilityStr) {
            try {
                // Example: in a description such as "[ Transports: WIFI Capabilities:
                // INTERNET&NOT_METERED LinkUpBandwidth>=…", the text after "Capabilities: " is cut
                // at the first space and split on "&", giving {"INTERNET", "NOT_METERED"}. Without
                // that marker there is no element 1, and the caught index error gives an empty
                // array.
                String tmpArr[] = capabilityStr.split("Capabilities: ");
                tmpArr = tmpArr[1].split(" ");
                return tmpArr[0].split("&");
            } catch (PatternSyntaxException | IndexOutOfBoundsException e) {
                return new String[0];
            }
    }

    public String getNetworkName() {
        return NetworkManager.getNetworkName(this.applicationContext);
    }

    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(this.applicationContext);
    }

    public String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    public String getServerApiVersion() {
        return this.serverApiVersion;
    }

    /**
     * Uses the normalized zone, which getZoneType never returns as null. "alpha" and "beta" choose
     * their own URL sets, and any other value, including "real", chooses the real set.
     */
    public List<String> getServerUrlList() {
        String zoneType = this.getZoneType();

        String[] arr;
        switch (zoneType) {
            case "alpha":
                arr = ServerUrls.alpha();
                break;
            case "beta":
                arr = ServerUrls.beta();
                break;
            default:
                arr = ServerUrls.real();
        }

        // Arrays.asList gives a fixed-size view over the array, so calling add or remove on the
        // result throws.
        return Arrays.asList(arr);
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    /**
     * A code is valid only when the launching info maps it to a non-empty IAP id. Any exception
     * during the lookup is logged and counts as invalid rather than being thrown.
     */
    private boolean isValidStoreCode(String storeCode) {
        boolean isValidStoreCode = false;

        try {
            String iapAppId = LaunchingInfoHolder.getInstance().getLaunchingInfo().getIapId(storeCode);
            if (iapAppId != null && !iapAppId.isEmpty()) {
                isValidStoreCode = true;
            }
        } catch (Exception e) {
            Logger.w("GamebaseSystemInfo", "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
        }

        return isValidStoreCode;
    }

    public String getZoneType() {
        // A zone that is null, empty, or rejected by both ZoneTypeUtil checks becomes "real". The
        // normalized value is stored for later calls.
        if (this.zoneType == null || this.zoneType.isEmpty()) {
            this.zoneType = "real";
        }

        if (!ZoneTypeUtil.isTestZone(this.zoneType) && !ZoneTypeUtil.isRealZone(this.zoneType)) {
            this.zoneType = "real";
        }

        return this.zoneType;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * Listeners are called on the caller's thread, in the order the set iterates. If one listener
     * throws, the ones after it are not called.
     */
    private <T> void notifySystemInfoListeners(T result) {
        for (OnSystemInfoListener systemInfoListener : this.systemInfoListeners) {
            systemInfoListener.onSystemInfoChanged(result);
        }

    }

    /**
     * Accepted and rejected changes are wrapped in different result types, so a listener tells
     * them apart by the type of the object it receives.
     */
    private void notifyWrongChangedStoreCode(String oldStoreCode, String newStoreCode) {
        this.notifySystemInfoListeners(new GamebaseSystemInfoWrongChangedStoreCode(oldStoreCode, newStoreCode));
    }

    private void notifyStoreCodeChanged(String oldStoreCode, String newStoreCode) {
        this.notifySystemInfoListeners(new GamebaseSystemInfoStoreCodeChangedResult(oldStoreCode, newStoreCode));
    }

    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        this.systemInfoListeners.add(listener);
    }

    public void removeOnSystemInfoListener(OnSystemInfoListener listener) {
        this.systemInfoListeners.remove(listener);
    }

    public void removeAllOnSystemInfoListener() {
        this.systemInfoListeners.clear();
    }

    public String getOsCode() {
        return "Android";
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getSDKVersion() {
        return "2.80.0";
    }

    private static class InstanceHolder {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }
}
