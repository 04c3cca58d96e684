/*
 * Singleton Purchasable whose only member reports a fixed adapter version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

object PurchaseGg : Purchasable {
    override val adapterVersion: String
        get() = "2.80.0"
}
