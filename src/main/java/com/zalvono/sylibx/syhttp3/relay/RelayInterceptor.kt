package com.zalvono.sylibx.syhttp3.relay

import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request for a QuickConnect id to the address the relay resolved it to, reusing the
 * stored record while it holds one.
 */
internal class RelayInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url.host
        if (!RelayUtil.isQuickConnectId(host)) return chain.proceed(request)

        val key = RelayRecordKey.getInstance(host, request.isHttps)
        val realURL = RelayUtil.getRelayRecord(key)?.realURL
            ?: RelayManager.instance.fetchRealURL(key)?.realURL
            ?: throw RelayException(RelayManager.ERRNO_NOT_REACHABLE, message = "cannot reach $host")
        val real = realURL.toString().toHttpUrl()
        val url = request.url.newBuilder().scheme(real.scheme).host(real.host).port(real.port).build()
        return chain.proceed(request.newBuilder().url(url).header(HEADER_REQUEST_HOST, host).build())
    }

    companion object {
        const val HEADER_REQUEST_HOST = "SYNO-REQUEST-HOST"
    }
}
