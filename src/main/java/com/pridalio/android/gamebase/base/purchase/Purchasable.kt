/*
 * Contract for a purchase adapter, which only reports its version.
 */
package com.pridalio.android.gamebase.base.purchase

interface Purchasable {
    val adapterVersion: String
}
