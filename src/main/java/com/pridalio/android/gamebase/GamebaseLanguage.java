package com.pridalio.android.gamebase;

import java.util.Locale;

public class GamebaseLanguage {
    public GamebaseLanguage() {
    }

    /**
     * The device's language, e.g. "en".
     */
    public String getDisplayLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
