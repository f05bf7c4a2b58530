package com.zalvono.securesignin.auth

import android.content.Context
import android.content.IntentFilter

import androidx.core.content.ContextCompat

interface ConnectivityInterface {

    /**
     * The connectivity receiver
     */
    val connectivityReceiver: ConnectivityReceiver

    /**
     * Register the connectivity receiver to the context for getting Network Available and QC
     * change notification
     */
    fun registerConnectivityReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY")
        filter.addAction(ConnectivityReceiver.ACTION_NETWORK_AVAILABLE)

        // Not exported, so only broadcasts from this app reach the receiver; ContextCompat applies
        // this on every API level.
        ContextCompat.registerReceiver(
            /* context = */ context,
            /* receiver = */ connectivityReceiver,
            /* filter = */ filter,
            /* flags = */ ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Unregister the connectivity receiver
     */
    fun unregisterConnectivityReceiver(context: Context) {
        // Throws IllegalArgumentException if the receiver is not registered, so pair each call
        // with registerConnectivityReceiver.
        context.unregisterReceiver(connectivityReceiver)
    }
}
