/*
 * Immutable pair of the kept store code and a rejected request. It is a separate type from the
 * changed result, so a listener tells the two apart with instanceof.
 */
package com.pridalio.android.gamebase.internal.listeners;

public final class GamebaseSystemInfoWrongChangedStoreCode {
    private final String oldStoreCode;
    private final String newStoreCode;

    public GamebaseSystemInfoWrongChangedStoreCode(String oldStoreCode, String newStoreCode) {
        this.oldStoreCode = oldStoreCode;
        this.newStoreCode = newStoreCode;
    }

    public String getOldStoreCode() {
        return this.oldStoreCode;
    }

    public String getNewStoreCode() {
        return this.newStoreCode;
    }
}
