package com.pridalio.android.gamebase.model

/**
 * The web login's page, and the callback URL that the page goes to when the login ends.
 */
class AuthProviderConfiguration(val loginUrl: String, val callbackUrl: String)
