package com.pridalio.android.gamebase.token

import com.pridalio.android.gamebase.model.LoggedInInfo

interface TokenManager {
    /**
     * Waits up to [maxWaitingSeconds] while a login runs, then gives the last logged-in info.
     */
    suspend fun waitAndGetLastLoggedInInfo(maxWaitingSeconds: Int): Result<LoggedInInfo>

    fun getLastLoggedInInfo(): LoggedInInfo

    fun isLoggedIn(): Boolean
}
