/*
 * Exposes one compile-time string constant named VERSION for this package.
 */
package com.pridalio.android.gamebase.auth.google.version

object GoogleVersion {
    const val VERSION = "2.80.0"
}
