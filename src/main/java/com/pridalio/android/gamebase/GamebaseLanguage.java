/*
 * Supplies the display language code by asking LocaleUtil on every call instead of keeping a copy.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.util.LocaleUtil;

public class GamebaseLanguage {
    public GamebaseLanguage() {
    }

    /**
     * The device's language, e.g. "en".
     */
    public String getDisplayLanguageCode() {
        return LocaleUtil.getLanguage();
    }
}
