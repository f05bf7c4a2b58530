package com.zalvono.sylibx.cmdbus.interfaces

import android.os.Bundle

interface CmdBusCallback {
    /**
     * Called once per provider a command went to: [data] is the provider's answer, [error] what
     * the call threw (then [data] is null).
     */
    fun onResult(res: Parameter)

    class Parameter(
        val isCallOnMainThread: Boolean,
        val name: String,
        val action: String,
        val data: Bundle?,
        val error: Throwable?,
    )
}
