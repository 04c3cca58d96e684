/*
 * Lists authorization protocols, with oauth2 as its only constant.
 */
package com.pridalio.android.gamebase.auth

enum class AuthorizationProtocolType {
    oauth2
}
