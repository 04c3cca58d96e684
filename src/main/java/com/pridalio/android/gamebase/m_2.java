package com.pridalio.android.gamebase;

/**
 * Holds the launching information that the launching server answered.
 */
public final class m_2 {
    private static final m_2 a = new m_2();
    private volatile LaunchingInfo b;

    private m_2() {
    }

    public static m_2 f() {
        return a;
    }

    public LaunchingInfo g() {
        return this.b;
    }

    public void a(LaunchingInfo launchingInfo) {
        this.b = launchingInfo;
    }
}
