/*
 * Checks PushFcm.validate against the application meta-data entry that lists, comma-separated, the
 * string names it must find. Each test edits the meta-data Bundle of the Robolectric package info
 * in place, then expects null when every listed name resolves, or an error with code 5999
 * otherwise.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushFcmTest {
    private val key = "com.gamebase.sdk.push.firebase.resources_validate"
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Fetched anew on each use from the shadow package manager, so a put made in a test is what
     * validate reads in that same test.
     */
    private val metaData
        get() = shadowOf(context.packageManager)
            .getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData

    @Test
    fun passesWhenManifestListedStringsExist() {
        assertEquals("google_app_id,gcm_defaultSenderId,google_api_key,project_id", metaData.getString(key))
        assertNull(PushFcm.validate(context))
    }

    @Test
    fun firstMissingStringIsNamedInError5999() {
        // Only the first unresolved name is reported, so 'missing_second' must not appear.
        metaData.putString(key, "google_app_id,missing_first,missing_second")
        val error = PushFcm.validate(context)!!
        assertEquals(5999, error.code)
        assertTrue(error.message!!, error.message!!.contains("'missing_first'"))
        assertFalse(error.message!!.contains("missing_second"))
    }

    @Test
    fun metaDataThatIsNotAStringGives5999() {
        metaData.putInt(key, 7)
        assertEquals(5999, PushFcm.validate(context)?.code)
    }
}
