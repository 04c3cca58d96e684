package com.pridalio.android.gamebase.a.h;

/**
 * Server URLs of each zone.
 */
public final class a {
    private a() {
    }

    public static String[] a() {
        return new String[]{"https://alpha-api.gamebase.example.com", "https://alpha-api2.gamebase.example.com"};
    }

    public static String[] b() {
        return new String[]{"https://beta-api.gamebase.example.com", "https://beta-api2.gamebase.example.com"};
    }

    public static String[] c() {
        return new String[]{"https://api.gamebase.example.com", "https://api2.gamebase.example.com"};
    }
}
