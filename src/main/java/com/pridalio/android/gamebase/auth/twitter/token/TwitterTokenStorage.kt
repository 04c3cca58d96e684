package com.pridalio.android.gamebase.auth.twitter.token

/**
 * The `TwitterTokenStorage` interface stores and manages Twitter access tokens.
 */
interface TwitterTokenStorage {
    /**
     * Token and secret are stored separately; each save, get and clear addresses one value.
     */
    fun saveAccessTokenSecret(token: String?)

    fun saveAccessToken(token: String?)

    fun getAccessToken(): String?

    fun getAccessTokenSecret(): String?

    fun clearAccessToken()

    fun clearAccessTokenSecret()
}
