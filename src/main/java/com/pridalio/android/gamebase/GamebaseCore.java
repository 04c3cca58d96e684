package com.pridalio.android.gamebase;

public final class GamebaseCore {
    private static final GamebaseCore a = new GamebaseCore();

    private GamebaseCore() {
    }

    public static GamebaseCore k() {
        return a;
    }

    /**
     * True once launching information is held.
     */
    public boolean t() {
        return m_2.f().g() != null;
    }
}
