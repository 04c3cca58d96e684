package com.pridalio.android.gamebase.c0;

import java.util.Locale;

public final class h {
    private h() {
    }

    public static String a() {
        return Locale.getDefault().getCountry();
    }

    public static String b() {
        return Locale.getDefault().getLanguage();
    }
}
