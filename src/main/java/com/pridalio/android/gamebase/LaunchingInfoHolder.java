/*
 * A process-wide singleton holding the latest LaunchingInfo. Each set replaces the held value, and
 * setting null clears it.
 */
package com.pridalio.android.gamebase;

/**
 * Holds the launching information that the launching server answered.
 */
public final class LaunchingInfoHolder {
    private static final LaunchingInfoHolder INSTANCE = new LaunchingInfoHolder();
    /**
     * It is volatile so that a value set on one thread is seen by readers on other threads, such
     * as GamebaseCore.hasLaunchingInfo.
     */
    private volatile LaunchingInfo launchingInfo;

    private LaunchingInfoHolder() {
    }

    public static LaunchingInfoHolder getInstance() {
        return INSTANCE;
    }

    public LaunchingInfo getLaunchingInfo() {
        return this.launchingInfo;
    }

    public void setLaunchingInfo(LaunchingInfo launchingInfo) {
        this.launchingInfo = launchingInfo;
    }
}
