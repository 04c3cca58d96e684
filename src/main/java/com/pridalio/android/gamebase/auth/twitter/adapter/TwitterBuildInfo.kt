/*
 * Holds one compile-time string constant named VERSION for this package.
 */
package com.pridalio.android.gamebase.auth.twitter.adapter

object TwitterBuildInfo {
    const val VERSION = "2.80.0"
}
