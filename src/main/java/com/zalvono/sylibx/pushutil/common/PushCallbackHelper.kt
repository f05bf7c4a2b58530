package com.zalvono.sylibx.pushutil.common

import android.content.Context

/**
 * Hands what the push provider delivers to the app's [Callback]. Deliveries before [init] are
 * dropped.
 */
object PushCallbackHelper {

    abstract class Callback {
        abstract fun onReceiveMessage(message: String)

        abstract fun onReceiveRegisterToken(context: Context, token: String)
    }

    @Volatile
    private var callback: Callback? = null

    @JvmStatic
    fun init(callback: Callback) {
        this.callback = callback
    }

    internal fun onReceiveMessage(message: String) {
        callback?.onReceiveMessage(message)
    }

    internal fun onReceiveRegisterToken(context: Context, token: String) {
        callback?.onReceiveRegisterToken(context, token)
    }
}
