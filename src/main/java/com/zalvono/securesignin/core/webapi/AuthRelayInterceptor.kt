/*
 * Sends requests whose host is a QuickConnect ID to a resolved real address. intercept checks the
 * host, and getRealUrl reuses the cached relay record unless it is missing or uses another
 * protocol, in which case it fetches a new one. The request is then rebuilt with the real
 * protocol, host and port, keeping its path and query, plus a header holding the original host.
 */
package com.zalvono.securesignin.core.webapi

import android.content.Context
import android.util.Log
import com.zalvono.securesignin.core.CoreModule
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.sylibx.syhttp3.relay.RelayException
import com.zalvono.sylibx.syhttp3.relay.RelayManager
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.net.ConnectException
import java.net.URL

/**
 * Interceptor used in auth to resolve QuickConnect IDs and only execute tasks related to quickconnect IDs
 */
class AuthRelayInterceptor : Interceptor, LogInterface {
    /**
     * updateRelayRecordHandler runs only after a fresh fetch. It receives the application context,
     * the key, null as the requested record, and the fetched record, which may itself be null.
     */
    companion object {
        /**
         * @param relayRecord   the record if create successfully
         */
        var updateRelayRecordHandler: ((context: Context, relayRecordKey: RelayRecordKey, reqRelayRecord: RelayRecord?, relayRecord: RelayRecord?) -> Unit)? = null

        fun getRealUrl(host: String, protocol: String): URL? {
            val key = RelayRecordKey.getInstance(host, true)
            var realURL: URL? = null
            RelayUtil.getRelayRecord(key)?.let {
                realURL = it.realURL
            }
            // fetch a new record when none is cached or the cached protocol differs
            if (realURL == null || realURL?.protocol != protocol) {
                // RelayException is rethrown unchanged. Any other failure is printed and turned
                // into a ConnectException naming the host.
                try {
                    RelayUtil.newRelayRecord(host, true)
                    val relayRecord = RelayManager.instance.fetchRealURL(key)
                    realURL = relayRecord?.realURL
                    Log.i("AuthRelayInterceptor", "new address (for $key): $realURL")

                    updateRelayRecordHandler?.invoke(CoreModule.applicationContext, key, null, relayRecord)
                } catch (e: RelayException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw ConnectException("Failed to resolve the quickconnect ID: $host")
                }
            }
            return realURL
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url.toUrl()

        val protocol = url.protocol
        val hostName = url.host

        if (RelayUtil.isQuickConnectId(hostName)) {
            val realURL = getRealUrl(hostName, protocol)
                ?: throw ConnectException("Failed to resolve the quickconnect ID: $hostName")
            // URL.file keeps the original path and query. A resolved port of -1 means the
            // protocol's default port.
            val newUrl = URL(realURL.protocol, realURL.host, realURL.port, url.file)
            request = request.newBuilder()
                .header("SYNO-REQUEST-HOST", hostName)
                .url(newUrl)
                .build()
        }

        return chain.proceed(request)
    }
}
