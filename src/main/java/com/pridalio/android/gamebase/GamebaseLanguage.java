package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.c0.h;

public class GamebaseLanguage {
    public GamebaseLanguage() {
    }

    /**
     * The device's language, e.g. "en".
     */
    public String getDisplayLanguageCode() {
        return h.b();
    }
}
