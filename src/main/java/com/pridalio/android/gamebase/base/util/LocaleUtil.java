/*
 * Reads country and language from the default Locale on each call, so a later Locale.setDefault is
 * seen at once.
 */
package com.pridalio.android.gamebase.base.util;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
