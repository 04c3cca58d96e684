/*
 * Supplies the VERSION constant that TwitterAuthProvider reports as its adapterVersion.
 */
package com.pridalio.android.gamebase.auth.twitter.adapter

object TwitterVersion {
    const val VERSION = "2.80.0"
}
