/*
 * Returns a new random UUID string, in the usual hyphenated form, on each call.
 */
package com.pridalio.android.gamebase.base.util;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
