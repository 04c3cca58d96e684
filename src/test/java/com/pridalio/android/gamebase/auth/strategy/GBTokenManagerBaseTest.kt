/*
 * Tests the waiting in GBTokenManagerBase through Session, a subclass that marks a login as
 * running, then stores its result before clearing the flag. A login that ends after 400 ms must
 * hand that exact info to a waiter with a 1-second limit. Error code 101 is expected both for a
 * zero limit and after a full wait in which no login ends.
 */
package com.pridalio.android.gamebase.auth.strategy

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.model.LoggedInInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBTokenManagerBaseTest {
    /** A token manager as the SDK's callers write one. */
    private class Session : GBTokenManagerBase() {
        fun loginStarted() = setLoggedIn(true)
        fun loginEnded(info: LoggedInInfo) {
            setLastLoggedInInfo(info)
            setLoggedIn(false)
        }
    }

    /**
     * Reads the code of a failed Result's GamebaseException; a success or any other exception
     * makes the cast throw and fails the test.
     */
    private fun Result<LoggedInInfo>.errorCode() = (exceptionOrNull() as GamebaseException).code

    @Test
    fun waitsWhileLoginRunsThenGivesLastInfo() = runBlocking {
        val session = Session()
        val info = LoggedInInfo().apply { userId = "user-1" }
        session.loginStarted()
        launch {
            delay(400)
            session.loginEnded(info)
        }
        assertSame(info, session.waitAndGetLastLoggedInInfo(1).getOrThrow())
    }

    @Test
    fun failsWith101AtZeroOrWhenTimeRunsOut() = runBlocking {
        val session = Session()
        assertEquals(101, session.waitAndGetLastLoggedInInfo(0).errorCode())

        session.loginStarted()
        val start = System.nanoTime()
        assertEquals(101, session.waitAndGetLastLoggedInInfo(1).errorCode())
        // At least 900 ms must pass, which leaves a little slack under the 1-second limit.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 900)
    }
}
