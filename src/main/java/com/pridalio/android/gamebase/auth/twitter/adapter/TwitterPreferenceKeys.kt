/*
 * Keys TwitterTokenStore uses to save, read and clear the token pair.
 */
package com.pridalio.android.gamebase.auth.twitter.adapter

object TwitterPreferenceKeys {
    const val ACCESS_TOKEN_KEY = "twitterAccessToken"
    const val ACCESS_TOKEN_SECRET_KEY = "twitterAccessTokenSecret"
}
