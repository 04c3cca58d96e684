package com.pridalio.android.gamebase.auth.twitter.adapter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.pridalio.android.gamebase.auth.twitter";
    public final static String BUILD_TYPE = "release";
}
