/*
 * Subclasses supply the login screen class and the protocol and login parameters. login writes
 * those parameters as query parameters onto the configured login URL before starting the screen.
 */
package com.pridalio.android.gamebase.authprovider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.model.AuthProviderConfiguration

/**
 * Opens the provider's login screen for a result, with the login page's URL and the callback URL.
 */
abstract class BaseAuthProvider : AuthProvider {
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        // Each parameter value is written with toString, so a value of 1 appears in the URL as
        // key=1.
        val url = Uri.parse(authProviderConfiguration.loginUrl).buildUpon()
        (getAuthorizationProtocolParameters() + getLoginParameters()).forEach { (key, value) ->
            url.appendQueryParameter(key, value.toString())
        }
        val intent = Intent(activity, loginActivityClass)
            .putExtra(EXTRA_LOGIN_URL, url.build().toString())
            .putExtra(EXTRA_CALLBACK_URL, authProviderConfiguration.callbackUrl)
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN)
    }

    companion object {
        const val EXTRA_LOGIN_URL = "loginUrl"
        const val EXTRA_CALLBACK_URL = "callbackUrl"
        /**
         * The result of the login screen comes back to the calling activity's onActivityResult
         * under this request code.
         */
        const val REQUEST_CODE_LOGIN = 0x4742
    }
}
