/*
 * A process-wide singleton created when the class loads. Its one query is true only while
 * LaunchingInfoHolder holds a non-null LaunchingInfo.
 */
package com.pridalio.android.gamebase;

public final class GamebaseCore {
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    private GamebaseCore() {
    }

    public static GamebaseCore getInstance() {
        return INSTANCE;
    }

    /**
     * True once launching information is held.
     */
    public boolean hasLaunchingInfo() {
        return LaunchingInfoHolder.getInstance().getLaunchingInfo() != null;
    }
}
