/*
 * Picks a reachable DSM base URL for a user-entered address or QuickConnect ID. resolveUrl builds
 * a list of candidate URLs, and testPortAndPing pings them concurrently and chooses one. ping
 * sends an API-info request through a connection manager that follows no redirects and skips the
 * certificate interceptor. getHttpUrl turns each candidate into an okhttp HttpUrl ending in a
 * slash. Failures surface as exceptions, which resolveUrl turns into null.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.api.ApiInfoWebApi
import com.zalvono.sylibx.webapi.extension.require
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

object DSMUrlResolver {
    /**
     * Limits one select pass, so a silent candidate is dropped after 10 seconds instead of
     * blocking the loop.
     */
    private const val TIMEOUT_PING_MILLS = 10000L

    /**
     * Resolves an address or QuickConnect ID to a reachable DSM base URL, or null on failure.
     */
    suspend fun resolveUrl(context: Context, address: String): String? = try {
        val urls = if (AddressUtil.isValidQcId(address)) {
            val url = SynoURL
                .composeValidURL(address, true, 5000, 5001)
            // Only host and path are kept, so the port becomes the https default of 443.
            listOf(URL("https", url.host, url.path))
        } else SynoLoginUtil.getPossibleUrlList(context, address, true)

        testPortAndPing(context, urls).toString()
    }
    catch (ex: Exception) {
        // This also covers the empty-list and no-result exceptions thrown by testPortAndPing.
        null
    }

    private suspend fun testPortAndPing(context: Context, urls: List<URL>): HttpUrl = coroutineScope {
        if (urls.isEmpty()) {
            throw RuntimeException("urls is empty")
        }
        if (urls.size == 1) {
            // A lone candidate is returned without being pinged, and the non-null assertion throws
            // if it can't be parsed.
            return@coroutineScope getHttpUrl(urls.first())!!
        }
        var resultUrl: HttpUrl? = null
        try {

            val deferredList = mutableListOf<Deferred<HttpUrl?>>().apply {
                for (url in urls) {
                    // Candidates that can't be parsed are skipped and never pinged.
                    val httpUrl = getHttpUrl(url) ?: continue
                    val connectionManager = PingConnectionManager(context, httpUrl)

                    add(async {
                        ping(connectionManager)
                    })
                }
            }
            // A URL answering on port 443 wins at once; otherwise the first one that answers is kept
            while (deferredList.isNotEmpty()) {
                val (url, deferred) = select {
                    for (deferred in deferredList) {
                        // If nothing finishes within the timeout, a timeout clause cancels a
                        // pending ping and reports null for it.
                        onTimeout(TIMEOUT_PING_MILLS) {
                            deferred.cancel()
                            null to deferred
                        }
                        deferred.onAwait { url ->
                            url to deferred
                        }
                    }
                }
                // Each pass removes one entry, so the loop runs at most once per candidate.
                deferredList.remove(deferred)
                url ?: continue
                val port = url.port
                // Example: if a 5001 URL answers first, it is kept, but a later 443 answer
                // replaces it and cancels the remaining pings.
                if (port == 443) {
                    deferredList.forEach { it.cancel() }
                    resultUrl = url
                    break
                } else if (resultUrl == null) {
                    resultUrl = url
                }
            }
        }
        catch (ignore: Exception) { }

        // Reached when every ping failed or timed out.
        resultUrl ?: throw RuntimeException("no result")
    }

    /**
     * validate checks the ping response, but the manager's base URL is returned, and any exception
     * gives null.
     */
    internal suspend fun ping(connectionManager: ConnectionManager): HttpUrl? = withContext(Dispatchers.IO) {
        try {
            ApiInfoWebApi.pingAsync(connectionManager).await()
                .let { connectionManager.validate(it) }
                .let { connectionManager.baseUrl }
        }
        catch (ex: Exception) {
            null
        }
    }

    internal fun getHttpUrl(url: URL): HttpUrl? = try {
        url.toHttpUrlOrNull()
            .require().toString().let {
                if (!it.endsWith("/")) "$it/"
                else it
            }
            .let { it.toHttpUrl() }
    }
    catch (ex: Exception) {
        null
    }

    private class PingConnectionManager(context: Context, baseUrl: HttpUrl): ConnectionManager(context, baseUrl, "", "") {

        override fun setupOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            return builder.apply {
                // Redirect responses come back as they are instead of being followed to another
                // address.
                followRedirects(false)
            }
        }

        // no certificate interceptor for ping connections
        override fun setupSynoCertificateInterceptor(syHttpClient: SyHttpClient) {}
    }
}
