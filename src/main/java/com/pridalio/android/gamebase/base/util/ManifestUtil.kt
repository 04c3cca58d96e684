package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The application's meta-data value for [key] ([defaultValue] when absent), and whether it was
 * present.
 */
fun getManifestMetaData(context: Context, key: String, defaultValue: Any?): Pair<Any?, Boolean> {
    val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    return if (metaData != null && metaData.containsKey(key)) {
        @Suppress("DEPRECATION")
        Pair(metaData.get(key), true)
    } else {
        Pair(defaultValue, false)
    }
}
