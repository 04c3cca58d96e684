/*
 * Checks that the string resources named in a manifest meta-data entry exist before FCM push is
 * used. validate returns null when every name is found or none are listed. Otherwise it returns an
 * exception with code 5999.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.getManifestMetaData
import com.pridalio.android.gamebase.resource.ResourceHelper

object PushFcm : Pushable {
    override fun validate(context: Context): GamebaseException? {
        return try {
            // The value is a comma-separated list of names, split without trimming, so "a, b"
            // looks up "a" and " b". Missing meta-data gives null, and the loop is skipped.
            val resourcesToCheck = getManifestMetaData(context, "com.gamebase.sdk.push.firebase.resources_validate", null).first as String?
            resourcesToCheck?.split(",")?.forEach { id ->
                val resourceId = ResourceHelper.getResourceId(context, id, "string")
                if (!ResourceHelper.isResourceFound(resourceId)) {
                    // This returns from validate itself, stopping at the first missing name.
                    return GamebaseError.newErrorWithAppendMessage(
                        PushFcm::class.java.name,
                        5999,
                        "While using the Push-FCM module, the '$id' value is not defined."
                    )
                }
            }
            null
        } catch (e: Exception) {
            GamebaseException(
                PushFcm::class.java.name,
                5999,
                e
            )
        }
    }

    override val adapterVersion: String
        get() = "2.80.0"
}
