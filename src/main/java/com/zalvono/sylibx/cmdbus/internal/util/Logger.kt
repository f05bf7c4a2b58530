package com.zalvono.sylibx.cmdbus.internal.util

import android.util.Log
import com.zalvono.sylibx.cmdbus.CmdBus

internal object Logger {
    private const val TAG = "CmdBus"

    /**
     * Logs only while [CmdBus.Debug] is on.
     */
    fun d(where: String, msg: String) {
        if (CmdBus.Debug) {
            Log.d(TAG, "$where: $msg")
        }
    }
}
