package com.pridalio.android.gamebase.base.push

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException

interface Pushable {
    val adapterVersion: String

    /**
     * Null when the push module is set up, else the error.
     */
    fun validate(context: Context): GamebaseException?
}
