package com.pridalio.android.gamebase.base

/**
 * An SDK error: the domain (the class that raised it) and a code.
 */
class GamebaseException(
    val domain: String,
    val code: Int,
    message: String?,
    cause: Throwable?
) : Exception(message, cause) {
    constructor(domain: String, code: Int, cause: Throwable?) : this(domain, code, cause?.message, cause)
}
