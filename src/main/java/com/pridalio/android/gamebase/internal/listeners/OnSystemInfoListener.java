package com.pridalio.android.gamebase.internal.listeners;

/**
 * Listener of GamebaseSystemInfo's events.
 */
public interface OnSystemInfoListener {
    void onSystemInfoChanged(Object result);
}
