/*
 * Runs GamebaseSystemInfo through a game's setup under Robolectric and prints what it reports.
 * Fake SIM and carrier values go into the shadow TelephonyManager first. Then come initialize and
 * setConfiguration, and the store code is changed with a listener attached that prints changed and
 * wrong store-code events. The LaunchingInfoHolder singleton is filled only for the last change,
 * so the earlier changes run with no launching info held. It is cleared again before the device,
 * app and zone readings are printed.
 */
package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Map;

/**
 * Plays a game that sets up GamebaseSystemInfo, changes its store code, and reads the device and
 * app info. The launching server is not here, so the example hands in its own launching info.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoExample {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(application.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("kr"); // the host's part: a SIM and a carrier
        telephony.setNetworkOperatorName("SKTelecom");
        // The name and the numeric operator code are set separately, and the carrier line at the
        // end prints both getters.
        telephony.setNetworkOperator("45005");

        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        info.initialize(application, new GamebaseLanguage());
        // The arguments in constructor order are: app id sample-app, app version 1.0.0, zone type
        // real, engine UNITY, server API version v1.3, store code GG and display language en.
        info.setConfiguration(new GamebaseConfiguration("sample-app", "1.0.0", "real", "UNITY", "v1.3",
                "GG", "en"));
        System.out.println("store code: " + info.getStoreCode());

        OnSystemInfoListener listener = result -> {
            // Pattern-matching instanceof binds the cast value, and results of any other type are
            // ignored.
            if (result instanceof GamebaseSystemInfoStoreCodeChangedResult changed) {
                System.out.println("  event: store code changed " + changed.getOldStoreCode() + " -> " + changed.getNewStoreCode());
            } else if (result instanceof GamebaseSystemInfoWrongChangedStoreCode wrong) {
                System.out.println("  event: wrong store code '" + wrong.getNewStoreCode() + "', kept " + wrong.getOldStoreCode());
            }
        };
        info.addOnSystemInfoListener(listener);

        System.out.println("setStoreCode(\"ONESTORE\")");
        info.setStoreCode("ONESTORE");
        System.out.println("setStoreCode(\"\")");
        info.setStoreCode("");
        // LaunchingInfo copies the map, and while it is held GamebaseCore.hasLaunchingInfo answers
        // true. The map has entries only for GG and ONESTORE, so getIapId("GALAXY") returns null.
        LaunchingInfoHolder.getInstance().setLaunchingInfo(new LaunchingInfo(Map.of("GG", "iap-gg", "ONESTORE", "iap-one")));
        System.out.println("launching info held; setStoreCode(\"GALAXY\"), which has no IAP id");
        info.setStoreCode("GALAXY");
        System.out.println("store code: " + info.getStoreCode());
        info.removeOnSystemInfoListener(listener);
        // The holder is a process-wide singleton, so setting it back to null makes
        // hasLaunchingInfo false again for any code that runs later.
        LaunchingInfoHolder.getInstance().setLaunchingInfo(null);

        System.out.println("device key: " + info.getDeviceKey());
        System.out.println("guest UUID: " + info.getGuestUUID());
        System.out.println("country code: " + info.getCountryCode() + " (SIM " + info.getCountryCodeOfUSIM()
                + ", device " + info.getCountryCodeOfDevice() + ")");
        System.out.println("languages: device " + info.getDeviceLanguageCode() + ", display "
                + info.getDisplayLanguageCode() + ", configuration " + info.getConfigurationLanguageCode());
        System.out.println("model: " + info.getDeviceModel() + ", OS: " + info.getOsCode() + " " + info.getOsVersion());
        System.out.println("carrier: " + info.getCarrierName() + " (" + info.getCarrierCode() + ")");
        // Robolectric's default network info has no type name, so the name reads null.
        System.out.println("network: " + info.getNetworkName() + " " + Arrays.toString(info.getNetworkCapabilities()));
        System.out.println("app: " + info.getAppName() + " " + info.getAppVersion());
        System.out.println("zone: " + info.getZoneType() + " " + info.getServerUrlList());
    }
}
