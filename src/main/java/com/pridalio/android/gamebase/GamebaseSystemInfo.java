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

/**
 * Process-wide holder of app configuration and device details.
 */
public final class GamebaseSystemInfo {

    private GamebaseConfiguration l;
    private GamebaseLanguage m_3;
    private Context a_3;
    private String b_3;
    private String c;
    private String d_3;
    private String e;
    private String g_3;
    private String h_3;
    private String i;
    private String j;
    private String f;
    private boolean k = false;
    private CopyOnWriteArraySet<OnSystemInfoListener> n = new CopyOnWriteArraySet<>();

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return b.a;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        // The configuration must not be null. The store code goes through the validation in g.
        this.l = configuration;
        this.c(configuration.getAppId());
        this.d(configuration.getAppVersion());
        this.h(configuration.getZoneTypeInternal());
        this.e(configuration.getGameEngine());
        this.f(configuration.getServerApiVersionInternal());
        this.g(configuration.getStoreCode());
    }

    void a(boolean debugMode) {
        this.k = debugMode;
    }

    void c(String appId) {
        this.b_3 = appId;
    }

    void d(String appVersion) {
        this.c = appVersion;
    }

    void h(String zoneType) {
        this.d_3 = zoneType;
    }

    void e(String gameEngine) {
        this.e = gameEngine;
    }

    void f(String apiVersion) {
        this.f = apiVersion;
    }

    protected void g(String storeCode) {
        String previousStoreCode = this.g_3;
        // A code equal to the current one, ignoring case, changes nothing and notifies no one.
        if (previousStoreCode == null || !previousStoreCode.equalsIgnoreCase(storeCode)) {
            // Null, empty, or (when GamebaseCore.getInstance().hasLaunchingInfo() holds) a code without an IAP id is
            // rejected. The old code stays, listeners get a wrong-code event, and "null" appears
            // only in the log and the event.
            if (storeCode == null || storeCode.equalsIgnoreCase("") || GamebaseCore.getInstance().hasLaunchingInfo() && !this.a(storeCode)) {
                if (storeCode == null) {
                    storeCode = "null";
                }

                Logger.w("GamebaseSystemInfo", "Set store code to '" + storeCode + "'. But there is no information in TOAST IAP Console.");
                this.b(previousStoreCode, storeCode);
            } else {
                // Stored before listeners hear of it. The old code may be null on first set.
                this.g_3 = storeCode;
                this.a(previousStoreCode, storeCode);
            }
        }

    }

    public void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        this.a_3 = context;
        this.m_3 = gamebaseLanguage;
    }

    public String getAppId() {
        return this.b_3;
    }

    public String getAppName() {
        return AppUtil.getAppName(this.a_3);
    }

    public String getAppVersion() {
        return this.c;
    }

    public Context getApplicationContext() {
        return this.a_3;
    }

    public String getCarrierCode() {
        return DeviceUtil.getNetworkOperator(this.a_3);
    }

    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(this.a_3);
    }

    public GamebaseConfiguration getConfiguration() {
        return this.l;
    }

    public String getConfigurationLanguageCode() {
        return this.l.getDisplayLanguageCode();
    }

    public String getCountryCode() {
        // Cached after the first lookup. Order: SIM, then locale, else "ZZ". Locale.ROOT keeps
        // letters stable in any default locale, e.g. "kr" becomes "KR".
        if (this.j == null || this.j.isEmpty()) {
            String countryCodeFromSIM = DeviceUtil.getSimCountryIso(this.a_3);
            Logger.v("GamebaseSystemInfo", "Country code from SIM: " + countryCodeFromSIM);
            if (countryCodeFromSIM == null || countryCodeFromSIM.isEmpty()) {
                countryCodeFromSIM = LocaleUtil.getCountry();
                Logger.v("GamebaseSystemInfo", "Country code from locale: " + countryCodeFromSIM);
            }

            this.j = countryCodeFromSIM != null && !countryCodeFromSIM.isEmpty() ? countryCodeFromSIM.toUpperCase(Locale.ROOT) : "ZZ";
        }

        Logger.v("GamebaseSystemInfo", "Country code: " + this.j);
        return this.j;
    }

    public String getCountryCodeOfDevice() {
        // Not cached; read on every call.
        String countryCodeFromLocale = LocaleUtil.getCountry();
        if (countryCodeFromLocale == null || countryCodeFromLocale.isEmpty()) {
            countryCodeFromLocale = "ZZ";
        }

        return countryCodeFromLocale.toUpperCase(Locale.ROOT);
    }

    public String getCountryCodeOfUSIM() {
        String countryCodeFromSIM = DeviceUtil.getSimCountryIso(this.a_3);
        if (countryCodeFromSIM == null || countryCodeFromSIM.isEmpty()) {
            countryCodeFromSIM = "ZZ";
        }

        return countryCodeFromSIM.toUpperCase(Locale.ROOT);
    }

    public String getDeviceKey() {
        // Order: saved preference, then the Android ID, then a random UUID. A newly made key is saved, so
        // later runs reuse it.
        if (this.h_3 == null) {
            this.h_3 = PreferencesUtil.getString("device_key", (String)null);
            Logger.i("GamebaseSystemInfo", "Load device key from preferences: " + this.h_3);
            if (this.h_3 == null) {
                this.h_3 = DeviceUtil.getAndroidId(this.a_3);
                Logger.i("GamebaseSystemInfo", "generate by android id device key: " + this.h_3);
                if (this.h_3 == null) {
                    this.h_3 = UUIDUtil.generate();
                    Logger.i("GamebaseSystemInfo", "generate by UUID device key: " + this.h_3);
                }

                PreferencesUtil.saveString("device_key", this.h_3);
            }
        }

        Logger.i("GamebaseSystemInfo", "device key: " + this.h_3);
        return this.h_3;
    }

    public String getDeviceLanguageCode() {
        return LocaleUtil.getLanguage();
    }

    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public String getDisplayLanguageCode() {
        return this.m_3.getDisplayLanguageCode();
    }

    public String getGameEngine() {
        return this.e;
    }

    public GamebaseLanguage getGamebaseLanguage() {
        if (this.m_3 == null) {
            Logger.e("GamebaseSystemInfo", "Initialize Gamebase First");
            // Before initialize, a fresh default is returned and not stored.
            return new GamebaseLanguage();
        } else {
            return this.m_3;
        }
    }

    public String getGuestUUID() {
        if (this.i == null) {
            this.i = PreferencesUtil.getString("guest_uuid", (String)null);
            Logger.i("GamebaseSystemInfo", "Load guest UUID from preferences: " + this.i);
            if (this.i == null) {
                this.i = UUIDUtil.generate();

                Logger.i("GamebaseSystemInfo", "generate guest UUID: " + this.i);
                PreferencesUtil.saveString("guest_uuid", this.i);
            }
        }

        Logger.i("GamebaseSystemInfo", "guest UUID: " + this.i);
        return this.i;
    }

    public String[] getNetworkCapabilities() {
        // "connectivity" is the connectivity service name. No active network gives null
        // capabilities and so an empty array.
        ConnectivityManager connectivityManager = (ConnectivityManager)this.a_3.getSystemService("connectivity");
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        String[] capabilityArr = new String[0];
        if (capabilities == null) {
            return capabilityArr;
        } else {
            String capabilityStr = capabilities.toString();
            return this.b(capabilityStr);
        }
    }

    // Extracts the "&"-separated entries that follow "Capabilities: " in the description
    String[] b(String capabilityStr) {
            try {
                // E.g. "[ Transports: WIFI Capabilities: INTERNET&VALIDATED LinkUp…" gives
                // ["INTERNET", "VALIDATED"]. Without the marker, tmpArr[1] throws and an empty
                // array is returned.
                String tmpArr[] = capabilityStr.split("Capabilities: ");
                tmpArr = tmpArr[1].split(" ");
                return tmpArr[0].split("&");
            } catch (PatternSyntaxException | IndexOutOfBoundsException e) {
                return new String[0];
            }
    }

    public String getNetworkName() {
        return NetworkManager.getNetworkName(this.a_3);
    }

    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(this.a_3);
    }

    public String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    public String getServerApiVersion() {
        return this.f;
    }

    public List<String> getServerUrlList() {
        String zoneType = this.getZoneType();

        String[] arr;
        // getZoneType never returns null here. Anything but "alpha" or "beta", including "real",
        // takes the default list.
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

        return Arrays.asList(arr);
    }

    public String getStoreCode() {
        return this.g_3;
    }

    private boolean a(String storeCode) {
        boolean isValidStoreCode = false;

        try {
            // Any exception counts as an invalid store code.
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
        if (this.d_3 == null || this.d_3.isEmpty()) {
            this.d_3 = "real";
        }

        if (!ZoneTypeUtil.isTestZone(this.d_3) && !ZoneTypeUtil.isRealZone(this.d_3)) {
            this.d_3 = "real";
        }

        return this.d_3;
    }

    public boolean isDebugMode() {
        return this.k;
    }

    private <T> void a(T result) {
        // The copy-on-write set iterates a snapshot, so listeners may add or remove listeners
        // during dispatch. Duplicates are kept once.
        for (OnSystemInfoListener systemInfoListener : this.n) {
            systemInfoListener.onSystemInfoChanged(result);
        }

    }

    private void b(String oldStoreCode, String newStoreCode) {
        this.a(new GamebaseSystemInfoWrongChangedStoreCode(oldStoreCode, newStoreCode));
    }

    private void a(String oldStoreCode, String newStoreCode) {
        this.a(new GamebaseSystemInfoStoreCodeChangedResult(oldStoreCode, newStoreCode));
    }

    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        this.n.add(listener);
    }

    public void removeOnSystemInfoListener(OnSystemInfoListener listener) {
        this.n.remove(listener);
    }

    public void removeAllOnSystemInfoListener() {
        this.n.clear();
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

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialization
     * makes this thread-safe.
     */
    private static class b {
        private static final GamebaseSystemInfo a = new GamebaseSystemInfo();
    }
}
