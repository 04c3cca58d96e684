/*
 * Contract for a login adapter: it reports its version and its login Activity class, starts a
 * login from a configuration, and supplies extra request parameters.
 */
package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import com.pridalio.android.gamebase.model.AuthProviderConfiguration

interface AuthProvider {
    val adapterVersion: String

    val loginActivityClass: Class<out Activity>

    fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration)

    fun getAuthorizationProtocolParameters(): Map<String, String>

    fun getLoginParameters(): Map<String, Any>
}
