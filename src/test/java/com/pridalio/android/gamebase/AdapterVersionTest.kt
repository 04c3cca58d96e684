/*
 * Checks that the purchase, push and auth adapters all report version "2.80.0"; the auth one is
 * checked on an instance from AuthProviderFactory.create().
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.twitter.AuthProviderFactory
import com.pridalio.android.gamebase.purchase.gg.PurchaseGg
import com.pridalio.android.gamebase.push.fcm.PushFcm
import org.junit.Assert.assertEquals
import org.junit.Test

class AdapterVersionTest {
    @Test
    fun adaptersReportTheirVersion() {
        assertEquals("2.80.0", PurchaseGg.adapterVersion)
        assertEquals("2.80.0", PushFcm.adapterVersion)
        assertEquals("2.80.0", AuthProviderFactory.create().adapterVersion)
    }
}
