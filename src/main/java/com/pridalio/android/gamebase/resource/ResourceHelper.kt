package com.pridalio.android.gamebase.resource

import android.content.Context

object ResourceHelper {
    /**
     * The id of the app's resource [name] of [type], or 0 when there is none.
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String, type: String): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    @JvmStatic
    fun isResourceFound(resourceId: Int): Boolean {
        return resourceId != 0
    }
}
