package com.zalvono.securesignin.core

import android.content.Context

import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey

object CoreModule {

    lateinit var applicationContext: Context

    /**
     * Initialize with the application context.
     */
    fun init(context: Context) {
        // Keeps the application context so no Activity is retained. Reading applicationContext
        // before this call throws, because it is lateinit.
        this.applicationContext = context.applicationContext
    }

    /**
     * Set a callback function to be called when the relay record is updated.
     */
    fun setUpdateRelayRecordHandler(handler: (context: Context, relayRecordKey: RelayRecordKey, oldRelayRecord: RelayRecord?, newRelayRecord: RelayRecord?) -> Unit) {
        // Passes the handler straight to the interceptor.
        AuthRelayInterceptor.updateRelayRecordHandler = handler
    }
}
