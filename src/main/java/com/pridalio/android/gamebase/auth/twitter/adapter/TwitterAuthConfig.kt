/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.pridalio.android.gamebase.auth.twitter.adapter

class TwitterAuthConfig {
}
