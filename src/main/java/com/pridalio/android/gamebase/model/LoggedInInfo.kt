package com.pridalio.android.gamebase.model

/**
 * What a login leaves: the user's id and access token.
 */
class LoggedInInfo {
    var userId: String? = null
    var accessToken: String? = null
}
