/*
 * Runs Twitter login through MemberWebViewLoginActivity on top of BaseAuthProvider, using OAuth
 * 2.0 parameters. login first delegates to the base class and logs the adapter version. It then
 * clears any access token and secret kept by TwitterTokenStore. The protocol and login parameter
 * maps are rebuilt on every call, and the login map carries a freshly generated code challenge
 * each time.
 */
package com.pridalio.android.gamebase.auth.twitter.adapter

import android.app.Activity
import android.util.Base64
import com.pridalio.android.gamebase.auth.AuthorizationProtocolType
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.twitter.token.TwitterTokenStorage
import com.pridalio.android.gamebase.auth.twitter.token.TwitterTokenStore
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.authprovider.BaseAuthProvider
import com.pridalio.android.gamebase.model.AuthProviderConfiguration
import java.security.SecureRandom

class TwitterAuthProvider : BaseAuthProvider() {

    /**
     * Creates a new SecureRandom and buffer on each call and caches nothing, so every call yields
     * a different string.
     */
    private fun generateCodeChallenge(): String {
        val secureRandom = SecureRandom()
        // 33 random bytes, which encode to 44 Base64 characters.
        val codeVerifier = ByteArray((6 * 44.0f / 8).toInt())
        secureRandom.nextBytes(codeVerifier)
        // URL-safe without padding or line break, so the value can go into a URL query unescaped.
        return Base64.encodeToString(
            codeVerifier,
            Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP
        )
    }

    /**
     * Reads TwitterVersion.VERSION rather than TwitterBuildInfo.VERSION.
     */
    override val adapterVersion: String
        get() = TwitterVersion.VERSION

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        super.login(activity, authProviderConfiguration)

        Logger.d("AuthTwitter", "Auth Twitter OAuth 2.0 adapterVersion: $adapterVersion")

        val tokenStore: TwitterTokenStorage = TwitterTokenStore()
        // Both entries are cleared on every login, so values stored by an earlier session do not
        // remain.
        tokenStore.clearAccessToken()
        tokenStore.clearAccessTokenSecret()
    }

    override val loginActivityClass: Class<MemberWebViewLoginActivity>
        get() = MemberWebViewLoginActivity::class.java

    override fun getAuthorizationProtocolParameters(): Map<String, String> {
        // Uses the snake_case key authorization_protocol, while getLoginParameters uses camelCase
        // authorizationProtocol; both carry the same oauth2 name.
        return mapOf("authorization_protocol" to AuthorizationProtocolType.oauth2.name)
    }

    override fun getLoginParameters(): Map<String, Any> {
        return mapOf(
            "authorizationProtocol" to AuthorizationProtocolType.oauth2.name,
            "codeChallenge" to generateCodeChallenge()
        )
    }
}
