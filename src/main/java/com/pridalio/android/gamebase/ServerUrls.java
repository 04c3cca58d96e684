/*
 * Gives the two API base URLs for each of the alpha, beta and real zones. Each call builds a new
 * array, so a caller that changes its copy does not affect later calls.
 */
package com.pridalio.android.gamebase;

/**
 * Server URLs of each zone.
 */
public final class ServerUrls {
    private ServerUrls() {
    }

    public static String[] alpha() {
        return new String[]{"https://alpha-api.gamebase.example.com", "https://alpha-api2.gamebase.example.com"};
    }

    public static String[] beta() {
        return new String[]{"https://beta-api.gamebase.example.com", "https://beta-api2.gamebase.example.com"};
    }

    public static String[] real() {
        return new String[]{"https://api.gamebase.example.com", "https://api2.gamebase.example.com"};
    }
}
