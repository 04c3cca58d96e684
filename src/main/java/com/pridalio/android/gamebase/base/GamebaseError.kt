/*
 * Factories for GamebaseException. One takes a message and no cause. The other takes a cause and
 * reuses its message, which is null when the cause is null.
 */
package com.pridalio.android.gamebase.base

object GamebaseError {
    @JvmStatic
    fun newErrorWithAppendMessage(domain: String, code: Int, message: String): GamebaseException {
        return GamebaseException(domain, code, message, null)
    }

    @JvmStatic
    fun newError(domain: String, code: Int, cause: Throwable?): GamebaseException {
        return GamebaseException(domain, code, cause)
    }
}
