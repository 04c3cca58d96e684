/*
 * Tests GamebaseSystemInfo under Robolectric through its public getters and setters, with SIM,
 * carrier and network state faked by Robolectric shadows. Store-code events reach
 * OnSystemInfoListener as one of two result types, and describe() turns each into a string so
 * tests compare the events list in order. setUp always ends with a "real" configuration whose
 * store code is "GG" and language "en", and the expected values below start from it.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drives GamebaseSystemInfo as a game does. It and LaunchingInfoHolder are process-wide singletons, so every test
 * starts with the same configuration, no listener, no launching info, and no cached device key,
 * guest UUID or country code (these have no reset, hence the reflection in forget).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseSystemInfoTest {
    private final GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
    /**
     * Default locale captured when the test instance is built, before any test changes it, so
     * tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();
    private final List<String> events = new ArrayList<>();
    private final OnSystemInfoListener listener = result -> events.add(describe(result));
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        info.removeAllOnSystemInfoListener();
        LaunchingInfoHolder.getInstance().setLaunchingInfo(null);
        forget("deviceKey", "guestUUID", "countryCode");
        info.initialize(application, new GamebaseLanguage());
        // Baseline for every test: app-1, version 1.0.0, zone "real", store GG, language en.
        info.setConfiguration(configuration("real"));
    }

    @After
    public void tearDown() {
        info.removeAllOnSystemInfoListener();
        LaunchingInfoHolder.getInstance().setLaunchingInfo(null);
        Locale.setDefault(locale);
    }

    @Test
    public void configurationAndStoreCodeChangesReachListeners() {
        info.addOnSystemInfoListener(listener);
        // A new configuration whose store code differs from GG fires one changed event, GG to
        // ONESTORE, and replaces every other field.
        info.setConfiguration(new GamebaseConfiguration("app-2", "2.0.1", "alpha", "UNITY", "v1.3", "ONESTORE", "ko"));
        // An empty code is rejected and recorded as "wrong ONESTORE -> " with nothing after the
        // arrow; ONESTORE stays.
        info.setStoreCode("");
        info.removeOnSystemInfoListener(listener);
        // With the listener removed this fires nothing; since no launching info is set, GALAXY is
        // accepted, as the later getter shows.
        info.setStoreCode("GALAXY");

        assertSame(application, info.getApplicationContext());
        assertEquals(List.of("app-2", "2.0.1", "alpha", "UNITY", "v1.3", "ko"), List.of(info.getAppId(),
                info.getAppVersion(), info.getZoneType(), info.getGameEngine(), info.getServerApiVersion(),
                info.getConfigurationLanguageCode()));
        assertEquals("GALAXY", info.getStoreCode());
        assertEquals(List.of("changed GG -> ONESTORE", "wrong ONESTORE -> "), events);
    }

    @Test
    public void deviceAndAppInfo() {
        // Fakes SIM country "kr", a carrier name and operator code, and an active Wi-Fi network
        // with the INTERNET capability.
        TelephonyManager telephony = application.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        shadowOf(telephony).setNetworkOperator("45005");
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the name null
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Capabilities are attached to the active network, which is the one getNetworkCapabilities
        // is expected to report.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        info.setConfiguration(configuration("beta"));

        assertNotEquals(info.getDeviceKey(), info.getGuestUUID());
        // The SIM's lowercase "kr" comes back as "KR" for both the country code and the USIM
        // country, while the device country ignores the SIM and gives "US".
        assertEquals(List.of("KR", "KR", "US"),
                List.of(info.getCountryCode(), info.getCountryCodeOfUSIM(), info.getCountryCodeOfDevice()));
        assertEquals(List.of("en", "en"), List.of(info.getDeviceLanguageCode(), info.getDisplayLanguageCode()));
        assertEquals(Build.MODEL, info.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, info.getOsVersion());
        assertEquals(List.of("SKTelecom", "45005"), List.of(info.getCarrierName(), info.getCarrierCode()));
        assertEquals("WIFI", info.getNetworkName());
        assertTrue(Arrays.asList(info.getNetworkCapabilities()).contains("INTERNET"));
        assertEquals("Unity Library", info.getAppName());
        assertEquals("beta", info.getZoneType());
        // The "beta" zone selects its own pair of server URLs, in this order.
        assertEquals(List.of("https://beta-api.gamebase.example.com", "https://beta-api2.gamebase.example.com"),
                info.getServerUrlList());
    }

    @Test
    public void storeCodeEqualButForCaseOrWrongKeepsTheOldOne() {
        info.addOnSystemInfoListener(listener);
        // Differs from "GG" only in case, so it is expected to change nothing and fire no event;
        // no event for it appears below.
        info.setStoreCode("gg");
        // null is reported as wrong, and the code stays GG.
        info.setStoreCode(null);
        // Once launching info lists GG and ONESTORE, a code outside that list such as GALAXY is
        // rejected, although the same code was accepted without launching info in the first test.
        LaunchingInfoHolder.getInstance().setLaunchingInfo(new LaunchingInfo(Map.of("GG", "iap-gg", "ONESTORE", "iap-one")));
        info.setStoreCode("GALAXY");
        assertEquals("GG", info.getStoreCode());
        info.setStoreCode("ONESTORE");

        assertEquals("ONESTORE", info.getStoreCode());
        assertEquals(List.of("wrong GG -> null", "wrong GG -> GALAXY", "changed GG -> ONESTORE"), events);
    }

    @Test
    public void deviceKeyAndGuestUuidAreMadeOnceAndKeptInPreferences() throws Exception {
        // The first calls create both values and store them under "device_key" and "guest_uuid".
        String deviceKey = info.getDeviceKey();
        String guestUuid = info.getGuestUUID();
        assertEquals(deviceKey, PreferencesUtil.getString("device_key", null));
        assertEquals(guestUuid, PreferencesUtil.getString("guest_uuid", null));

        // With the cached fields cleared, the getters must reload the stored values rather than
        // make new ones.
        forget("deviceKey", "guestUUID");
        assertEquals(deviceKey, info.getDeviceKey());
        assertEquals(guestUuid, info.getGuestUUID());
    }

    @Test
    public void countryCodeComesFromSimThenLocaleElseZz() throws Exception {
        TelephonyManager telephony = application.getSystemService(TelephonyManager.class);
        // Order tested: the SIM country wins ("kr" gives "KR"), then the default locale's country
        // (JAPAN gives "JP"), and Locale.JAPANESE, which has no country, falls back to "ZZ". The
        // code is cached, so each step clears it before reading again.
        shadowOf(telephony).setSimCountryIso("kr");
        Locale.setDefault(Locale.JAPAN);
        assertEquals("KR", info.getCountryCode());

        shadowOf(telephony).setSimCountryIso("");
        forget("countryCode");
        assertEquals("JP", info.getCountryCode());

        Locale.setDefault(Locale.JAPANESE);
        forget("countryCode");
        assertEquals("ZZ", info.getCountryCode());
    }

    @Test
    public void capabilitiesAreTheEntriesAfterTheMarker() {
        // Only the &-separated words after the "Capabilities: " marker and up to the next space
        // count, so "INTERNET&VALIDATED" gives two entries and the bandwidth text is left out;
        // without the marker the result is an empty array, not null.
        assertArrayEquals(new String[] {"INTERNET", "VALIDATED"},
                info.parseNetworkCapabilities("[ Transports: WIFI Capabilities: INTERNET&VALIDATED LinkUpBandwidth>=1000Kbps ]"));
        assertArrayEquals(new String[0], info.parseNetworkCapabilities("[ Transports: WIFI ]"));
    }

    @Test
    public void unknownZoneFallsBackToReal() {
        // An unknown zone such as "gamma" is replaced by "real", and the real server list is used.
        info.setConfiguration(configuration("gamma"));

        assertEquals("real", info.getZoneType());
        assertEquals(List.of("https://api.gamebase.example.com", "https://api2.gamebase.example.com"),
                info.getServerUrlList());
    }

    /**
     * Argument order, as the getters in the first test confirm: app id, app version, zone, game
     * engine, server API version, store code, language code.
     */
    private static GamebaseConfiguration configuration(String zoneType) {
        return new GamebaseConfiguration("app-1", "1.0.0", zoneType, "UNITY", "v1.3", "GG", "en");
    }

    /**
     * Writes a changed event as "changed OLD -> NEW" and anything else as "wrong OLD -> NEW"; a
     * null code prints as "null", and an event of a third type fails the cast.
     */
    private static String describe(Object result) {
        if (result instanceof GamebaseSystemInfoStoreCodeChangedResult changed) {
            return "changed " + changed.getOldStoreCode() + " -> " + changed.getNewStoreCode();
        }
        GamebaseSystemInfoWrongChangedStoreCode wrong = (GamebaseSystemInfoWrongChangedStoreCode) result;
        return "wrong " + wrong.getOldStoreCode() + " -> " + wrong.getNewStoreCode();
    }

    /**
     * Sets the named private fields of the singleton to null by reflection; a misspelled name
     * throws NoSuchFieldException and fails the test.
     */
    private void forget(String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field field = GamebaseSystemInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(info, null);
        }
    }
}
