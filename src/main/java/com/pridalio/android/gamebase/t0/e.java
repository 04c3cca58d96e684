package com.pridalio.android.gamebase.t0;

/**
 * Listener of GamebaseSystemInfo's events.
 */
public interface e {
    void b(Object result);
}
