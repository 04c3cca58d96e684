/*
 * Maps each TwitterTokenStorage call to a single PreferencesUtil read or write under the keys in
 * TwitterPreferenceKeys. It holds no state itself, so a fresh instance, like the one
 * TwitterAuthProvider.login creates, works on the same keys. Saves go through saveString, while
 * clears write null through putString. Reads pass null as their default value.
 */
package com.pridalio.android.gamebase.auth.twitter.token

import com.pridalio.android.gamebase.auth.twitter.adapter.TwitterPreferenceKeys
import com.pridalio.android.gamebase.base.PreferencesUtil

/**
 * Default [TwitterTokenStorage] that keeps the Twitter tokens in [PreferencesUtil].
 */
class TwitterTokenStore : TwitterTokenStorage {
    override fun saveAccessTokenSecret(token: String?) {
        PreferencesUtil.saveString(TwitterPreferenceKeys.ACCESS_TOKEN_SECRET_KEY, token)
    }

    override fun saveAccessToken(token: String?) {
        PreferencesUtil.saveString(TwitterPreferenceKeys.ACCESS_TOKEN_KEY, token)
    }

    override fun getAccessTokenSecret(): String? {
        return PreferencesUtil.getString(TwitterPreferenceKeys.ACCESS_TOKEN_SECRET_KEY, null)
    }

    override fun getAccessToken(): String? {
        return PreferencesUtil.getString(TwitterPreferenceKeys.ACCESS_TOKEN_KEY, null)
    }

    override fun clearAccessToken() {
        PreferencesUtil.putString(TwitterPreferenceKeys.ACCESS_TOKEN_KEY, null)
    }

    override fun clearAccessTokenSecret() {
        PreferencesUtil.putString(TwitterPreferenceKeys.ACCESS_TOKEN_SECRET_KEY, null)
    }
}
