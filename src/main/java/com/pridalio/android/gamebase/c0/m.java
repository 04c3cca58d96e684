package com.pridalio.android.gamebase.c0;

import java.util.UUID;

public final class m {
    private m() {
    }

    public static String a() {
        return UUID.randomUUID().toString();
    }
}
