/*
 * Rewrites OkHttp requests whose host RelayUtil identifies as a QuickConnect ID so they go to the
 * real address in that ID's relay record; other requests pass through unchanged. The record is
 * looked up and created when absent. A real URL is fetched through RelayManager when the record
 * has none or its protocol differs from the request's, and each fetch is reported to
 * ConnectivityService. The rewritten request keeps its path and query and carries the original
 * host in a header.
 */
package com.zalvono.securesignin.webapi

import android.util.Log
import com.zalvono.securesignin.App
import com.zalvono.securesignin.auth.ConnectivityService
import com.zalvono.securesignin.interfaces.LogInterface
import com.zalvono.sylib.syhttp3.relay.RelayManager
import com.zalvono.sylib.syhttp3.relay.RelayRecord
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import java.net.URL
import okhttp3.Interceptor
import okhttp3.Response

class AuthRelayInterceptor : Interceptor, LogInterface {
    /**
     * Resolved on the first relayed request, not when the interceptor is constructed.
     */
    private val relayManager: RelayManager by lazy {
        RelayManager.getInstance()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val url = request.url().url()
        val protocol = url.protocol
        val host = url.host

        if (RelayUtil.isQuickConnectId(host)) {
            var existingRelayRecord: RelayRecord?
            val hostRelayKey = RelayRecordKey.getInstanceWithCorrectHttps(host, true)

            existingRelayRecord = RelayUtil.getRelayRecord(hostRelayKey)

            if (null == existingRelayRecord) {
                existingRelayRecord = RelayUtil.newRelayRecord(host, true)
            }
            var realURLRecord = existingRelayRecord.realURL

            // Retrieve a new real URL if there is none yet or the protocol changed
            if (realURLRecord == null || realURLRecord.protocol != protocol) {
                RelayUtil.newRelayRecord(host, true)
                val fetchedRelayRecord = relayManager.fetchRealURL(hostRelayKey)
                realURLRecord = fetchedRelayRecord.realURL
                Log.i(TAG, "new address (for $hostRelayKey): $realURLRecord")
                ConnectivityService.onUpdateRelayRecord(App.getApplicationContext(), hostRelayKey, null, fetchedRelayRecord)
            }
            // url.file is the path plus query, so a request for /webapi/entry.cgi?api=X keeps
            // both; only scheme, host and port come from the record.
            val newUrl = URL(realURLRecord.protocol, realURLRecord.host, realURLRecord.port, url.file)
            val builder = request.newBuilder()
            // The original ID no longer appears in the URL, so this header carries it.
            builder.header(HEADER_REQUEST_HOST, host).url(newUrl)
            request = builder.build()
        }

        val response: Response = chain.proceed(request)

        return response
    }

    companion object {
        private const val HEADER_REQUEST_HOST = "SYNO-REQUEST-HOST"
    }
}
