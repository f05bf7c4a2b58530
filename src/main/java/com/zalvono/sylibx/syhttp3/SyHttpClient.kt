package com.zalvono.sylibx.syhttp3

import android.content.Context
import com.zalvono.sylibx.syhttp3.relay.RelayInterceptor
import java.net.CookieHandler
import okhttp3.OkHttpClient

/**
 * Holds the settings of an HTTP client of the in-house libraries: [builder] resolves QuickConnect
 * ids through the relay, and [cookieHandler] is the cookie store shared with the code that made
 * it. Libraries add their own hooks, such as the certificate check, to [builder].
 */
class SyHttpClient(context: Context) {

    val builder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(RelayInterceptor())

    var cookieHandler: CookieHandler? = null

    init {
        appContext = context.applicationContext
    }

    fun build(): OkHttpClient = builder.build()

    companion object {
        /**
         * The application context, kept for the relay records.
         */
        @Volatile
        var appContext: Context? = null
            private set

        /**
         * Whether the relay may hand out addresses reached by hole punching.
         */
        @Volatile
        var isUseHolePunch = true
            private set

        fun setUseHolePunch(context: Context, useHolePunch: Boolean) {
            appContext = context.applicationContext
            isUseHolePunch = useHolePunch
        }
    }
}
