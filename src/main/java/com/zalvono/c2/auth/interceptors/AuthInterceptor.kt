/*
 * Signs each outgoing request by copying its headers, then adding a timestamp, a SHA-256 hex
 * digest of the body and the stored token if one exists. It builds a signing string from the
 * method, host, path with query and every header collected so far. It then adds the list of signed
 * names and the provider's signature, in that order.
 */
package com.zalvono.c2.auth.interceptors

import com.zalvono.c2.auth.interfaces.C2AuthSignProvider
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class AuthInterceptor(
    private val signProvider: C2AuthSignProvider,
    private val storageProvider: C2AuthStorageProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()

        val headers: Headers = buildHeadersWithMap {
            // Only the first value of a repeated header is kept.
            it.putAll(req.headers.toMultimap().mapValues { entry -> entry.value[0] })

            it["X-C2-Date"] = System.currentTimeMillis().toString()
            // A missing body hashes as empty input.
            it["X-C2-Digest"] = Buffer().apply { req.body?.writeTo(this) }.sha256().hex()
            storageProvider.token?.let { token ->
                it["X-C2-Authorization"] = token
            }

            // Pseudo headers first, followed by every header collected so far
            val newHeaders = buildList<Pair<String, String>> {
                add("(method)" to req.method)
                add("(host)" to req.url.host)
                add("(path)" to req.url.pathWithQuery())
                addAll(it.entries.map { entry -> Pair(entry.key, entry.value) })
            }

            it["X-C2-Sign-Headers"] = newHeaders.joinToString(" ") { h -> h.first }
            // Values keep the order used for names, e.g. "GET a.com /x?y=1 …".
            val reqSign = newHeaders.joinToString(" ") { (_, value) -> value }
            it["X-C2-Signature"] = signProvider.sign(reqSign)
        }

        return chain.proceed(req.newBuilder().headers(headers).build())
    }

    companion object {
        internal fun HttpUrl.pathWithQuery(): String {
            // Query "a=1" gives "/path?a=1"; no query leaves the path unchanged.
            val queryPart = encodedQuery?.let { "?$it" } ?: ""
            return encodedPath + queryPart
        }

        private fun buildHeadersWithMap(builder: (MutableMap<String, String>) -> Unit): Headers {
            // This insertion-ordered map makes the signed order match the sent order, and
            // reassigning a name replaces its value.
            val headers = mutableMapOf<String, String>()
            builder(headers)
            val newHeadersBuilder = Headers.Builder()
            headers.forEach {
                newHeadersBuilder.add(it.key, it.value)
            }
            return newHeadersBuilder.build()
        }
    }
}
