/*
 * Keeps a logged-in flag and the last LoggedInInfo for TokenManager subclasses, which change them
 * only through the protected setters. The flag starts false and the info starts as a default
 * LoggedInInfo(), so getLastLoggedInInfo never returns null. waitAndGetLastLoggedInInfo polls the
 * flag every 200 ms while it stays set. It returns the cached info once the flag clears, or a
 * failure with code 101 when the time runs out.
 */
package com.pridalio.android.gamebase.auth.strategy

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.token.TokenManager
import com.pridalio.android.gamebase.model.LoggedInInfo
import kotlinx.coroutines.delay

abstract class GBTokenManagerBase : TokenManager {
    private var loggedIn = false
    private var lastLoggedInInfo: LoggedInInfo = LoggedInInfo()

    protected fun setLastLoggedInInfo(loggedInInfo: LoggedInInfo) {
        lastLoggedInInfo = loggedInInfo
    }

    protected fun getCachedLoggedInInfo(): LoggedInInfo = lastLoggedInInfo

    override suspend fun waitAndGetLastLoggedInInfo(maxWaitingSeconds: Int): Result<LoggedInInfo> {
        val interval = 200L
        // The budget is in milliseconds: 3 seconds gives 3000, so the flag is checked for up to 15
        // polls of 200 ms.
        var remain = maxWaitingSeconds * 1000

        return try {
            // Poll until the flag clears or the waiting time runs out.
            while (isLoggedIn() && remain > 0) {
                delay(interval)
                remain -= interval.toInt()
            }
            // This check comes after the loop, so a zero or negative maxWaitingSeconds fails even
            // when the flag is already clear. A flag that clears just as remain reaches zero also
            // fails.
            if (remain <= 0) {
                Result.failure(
                    GamebaseError.newErrorWithAppendMessage(
                        GBTokenManagerBase::class.java.name,
                        101,
                        "Process is not finished yet."
                    )
                )
            } else {
                Result.success(getLastLoggedInInfo())
            }
        } catch (e: InterruptedException) {
            Result.failure(GamebaseError.newError(GBTokenManagerBase::class.java.name, 999, e))
        }
    }

    override fun getLastLoggedInInfo(): LoggedInInfo {
        return lastLoggedInInfo
    }

    protected fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    override fun isLoggedIn(): Boolean {
        return loggedIn
    }
}
