/*
 * Turns the relay-update and network-available broadcasts into background work for
 * ConnectivityService. It copies the incoming extras onto a new intent and queues it under the
 * service's fixed job id, so the handling runs outside onReceive.
 */
package com.zalvono.securesignin.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import androidx.core.app.JobIntentService

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return

        // Skip if it's the initial, sticky intent
        if (isInitialStickyBroadcast) return

        val serviceIntent = Intent(context, ConnectivityService::class.java)
        intent.extras?.let { extras ->
            serviceIntent.putExtras(extras)
        }

        // Relay updates keep their action, while network-available is passed on as the platform
        // connectivity action; any other action queues nothing.
        when (action) {
            "com.zalvono.sylib.syhttp3.UPDATE_RELAY" -> {
                serviceIntent.action =
                    "com.zalvono.sylib.syhttp3.UPDATE_RELAY"
            }

            ACTION_NETWORK_AVAILABLE -> {
                serviceIntent.action = ConnectivityManager.CONNECTIVITY_ACTION
            }

            else -> return
        }

        // Every item uses the same JOB_ID, so this work goes through the one queue for
        // ConnectivityService.
        JobIntentService.enqueueWork(
            /* context = */ context,
            /* jobService = */ ConnectivityService::class.java,
            /* jobId = */ ConnectivityService.JOB_ID,
            /* work = */ serviceIntent,
        )
    }

    companion object {
        const val ACTION_NETWORK_AVAILABLE = "com.zalvono.securesignin.network_available"
    }
}
