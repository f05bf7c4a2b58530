package com.zalvono.sylibx.syhttp3.relay

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import java.io.IOException

/**
 * Resolves the stored QuickConnect ids again, for example when the network changes, and tells a
 * subclass when an id now leads to another address or cannot be reached.
 */
abstract class RelayService : JobIntentService() {

    /**
     * The record to refresh; null refreshes every stored record.
     */
    open val relayRecordKey: RelayRecordKey?
        get() = null

    override fun onHandleWork(intent: Intent) {
        val keys = relayRecordKey?.let { listOf(it) } ?: RelayUtil.getAllRelayRecords().keys
        keys.forEach { key ->
            val oldRecord = RelayUtil.getRelayRecord(key) ?: RelayRecord(key.serverId)
            try {
                val newRecord = RelayManager.instance.fetchRealURL(key) ?: return@forEach
                if (newRecord.realURL != null && newRecord.realURL != oldRecord.realURL) {
                    onConnectivityChanged(key, oldRecord, newRecord)
                }
            } catch (ioe: IOException) {
                onConnectFail(ioe, key, oldRecord)
            }
        }
    }

    /**
     * [recordKey] now resolves to another address than [oldRecord]'s.
     */
    open fun onConnectivityChanged(recordKey: RelayRecordKey, oldRecord: RelayRecord, newRecord: RelayRecord) {}

    open fun onConnectFail(ioe: IOException, recordKey: RelayRecordKey, record: RelayRecord) {
        Log.w("RelayService", "cannot resolve $recordKey: $ioe")
    }
}
