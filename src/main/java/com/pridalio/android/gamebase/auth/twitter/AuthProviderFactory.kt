package com.pridalio.android.gamebase.auth.twitter

import com.pridalio.android.gamebase.auth.twitter.adapter.TwitterAuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProvider

/**
 * The {@code AuthProviderFactory} class helps you create instances of the auth provider you want
 * easily.
 *
 * To create an instance of authProvider, call the `create` method.
 */
object AuthProviderFactory {
    /**
     * Creates an [AuthProvider] instance.
     *
     * This method creates and returns an internally managed instance of a class
     * that implements the [AuthProvider] interface.
     *
     * @return An [AuthProvider] instance to use for authentication functions
     */
    @JvmStatic
    fun create(): AuthProvider {
        // Every call constructs a fresh TwitterAuthProvider rather than returning a cached one, so
        // two calls never yield the same instance.
        return TwitterAuthProvider()
    }
}
