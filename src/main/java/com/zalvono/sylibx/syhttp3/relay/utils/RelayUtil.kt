package com.zalvono.sylibx.syhttp3.relay.utils

import android.content.Context
import com.google.gson.Gson
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey

/**
 * The relay records, kept in memory and, once the application context is known, in a preference
 * file, and the relay settings of the app.
 */
object RelayUtil {

    private const val PREF_NAME = "sylibx_relay_records"
    private val QUICKCONNECT_ID = Regex("^[a-zA-Z][a-zA-Z0-9-]*$")

    /** What the app registered with [addRelayInfo]. */
    class RelayInfo(
        val packageName: String = "",
        val scheme: String = "https",
        val subdomain: List<String> = emptyList(),
        val urlPath: List<String> = listOf("/webman/pingpong.cgi?quickconnect=true"),
        val appGroupName: String = ""
    )

    @Volatile
    var relayInfo = RelayInfo()
        private set

    private val records = LinkedHashMap<RelayRecordKey, RelayRecord>()
    private var loaded = false

    /**
     * Registers the service of the app at the relay: its scheme and sub-domains, and the paths at
     * which a server answers the ping.
     */
    fun addRelayInfo(packageName: String, scheme: String, subdomain: Array<String>, urlPath: Array<String>, appGroupName: String) {
        relayInfo = RelayInfo(packageName, scheme, subdomain.toList(), urlPath.toList(), appGroupName)
    }

    /**
     * A QuickConnect id is one label of letters, digits and hyphens that starts with a letter; a
     * host name with dots or an IP address is not one.
     */
    fun isQuickConnectId(address: String?): Boolean = address != null && QUICKCONNECT_ID.matches(address)

    @Synchronized
    fun getAllRelayRecords(): Map<RelayRecordKey, RelayRecord> {
        load()
        return LinkedHashMap(records)
    }

    @Synchronized
    fun getRelayRecord(key: RelayRecordKey): RelayRecord? {
        load()
        return records[key]
    }

    /**
     * Starts an empty record for [serverId], replacing any stored one, and returns it.
     */
    fun newRelayRecord(serverId: String, isHttps: Boolean): RelayRecord {
        val key = RelayRecordKey.getInstance(serverId, isHttps)
        return RelayRecord(key.serverId).also { saveRelayRecord(key, it) }
    }

    @Synchronized
    fun saveRelayRecord(key: RelayRecordKey, record: RelayRecord) {
        load()
        records[key] = record
        prefs()?.edit()?.putString(key.toString(), Gson().toJson(record))?.apply()
    }

    @Synchronized
    fun clearRelayRecord(key: RelayRecordKey) {
        load()
        records.remove(key)
        prefs()?.edit()?.remove(key.toString())?.apply()
    }

    private fun prefs() = SyHttpClient.appContext?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun load() {
        if (loaded) return
        val prefs = prefs() ?: return
        prefs.all.forEach { (name, value) ->
            val key = RelayRecordKey.fromString(name) ?: return@forEach
            val record = try {
                Gson().fromJson(value as? String, RelayRecord::class.java)
            } catch (e: Exception) {
                null
            } ?: return@forEach
            records.putIfAbsent(key, record)
        }
        loaded = true
    }
}
