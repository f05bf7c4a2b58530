package com.zalvono.sylibx.syhttp3.relay

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import java.io.IOException
import java.net.URL
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Resolves QuickConnect ids. The relay directory at [directoryUrl] is asked, with a JSON POST
 * `{"command":"get_server_info","serverID":id,"id":service}`, for the addresses of a server:
 * `{"errno":0,"candidates":[{"type":"direct"|"punch"|"relay","host":..,"port":..}]}`, or
 * `{"errno":n,"suberrno":m}` when it cannot tell. Each candidate is then pinged at the path given to
 * [RelayUtil.addRelayInfo]; the first one whose answer names the same server id is kept as the
 * record of the id.
 */
class RelayManager private constructor() {

    var directoryUrl: HttpUrl = DEFAULT_DIRECTORY_URL.toHttpUrl()

    private val directoryClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .build()

    /**
     * The ping only asks whether a candidate is the server with this id (its answer must name the
     * id); it sends nothing secret, so it does not check certificates, which a server's own address
     * seldom has from a public authority. Calls to the resolved address check them as usual.
     */
    private val pingClient: OkHttpClient by lazy {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        directoryClient.newBuilder()
            .sslSocketFactory(sslContext.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
            .followRedirects(false)
            .build()
    }

    /**
     * Resolves the id of [key], stores the new record and returns it.
     *
     * @throws RelayException when the directory does not know the id or no address answers
     * @throws IOException when the directory cannot be reached
     */
    @Throws(IOException::class)
    fun fetchRealURL(key: RelayRecordKey): RelayRecord? {
        val info = RelayUtil.relayInfo
        val scheme = if (key.isHttps) "https" else "http"
        val body = JsonObject().apply {
            addProperty("command", "get_server_info")
            addProperty("serverID", key.serverId)
            addProperty("id", "${scheme}_${info.subdomain.firstOrNull() ?: ""}")
        }
        val request = Request.Builder().url(directoryUrl)
            .post(Gson().toJson(body).toRequestBody(JSON)).build()
        val reply = directoryClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("relay directory answered ${response.code}")
            Gson().fromJson(response.body?.string(), JsonObject::class.java)
                ?: throw IOException("empty answer of the relay directory")
        }
        val errno = reply.get("errno")?.asInt ?: ERRNO_NOT_REACHABLE
        if (errno != 0) throw RelayException(errno, reply.get("suberrno")?.asInt ?: 0)

        for (element in reply.getAsJsonArray("candidates") ?: return null) {
            val candidate = element.asJsonObject
            val connectivity = when (candidate.get("type")?.asString) {
                "direct" -> RelayRecord.CONNECTIVITY_DIRECT
                "punch" -> RelayRecord.CONNECTIVITY_HOLE_PUNCH
                "relay" -> RelayRecord.CONNECTIVITY_RELAY
                else -> continue
            }
            if (connectivity == RelayRecord.CONNECTIVITY_HOLE_PUNCH && !SyHttpClient.isUseHolePunch) continue
            val url = URL(scheme, candidate.get("host").asString, candidate.get("port").asInt, "/")
            if (ping(url, key.serverId, info.urlPath)) {
                val record = RelayRecord(key.serverId, url, connectivity)
                RelayUtil.saveRelayRecord(key, record)
                return record
            }
        }
        throw RelayException(ERRNO_NOT_REACHABLE, message = "no address of ${key.serverId} answers")
    }

    private fun ping(url: URL, serverId: String, paths: List<String>): Boolean = paths.any { path ->
        try {
            val request = Request.Builder().url(URL(url, path)).build()
            pingClient.newCall(request).execute().use { response ->
                val json = Gson().fromJson(response.body?.string(), JsonObject::class.java)
                json?.get("success")?.asBoolean == true &&
                    json.get("server_id")?.asString.equals(serverId, ignoreCase = true)
            }
        } catch (e: Exception) {
            Log.d("RelayManager", "ping of $url failed: $e")
            false
        }
    }

    companion object {
        const val DEFAULT_DIRECTORY_URL = "https://directory.quickconnect.to/"
        /** No address of the server answered. */
        const val ERRNO_NOT_REACHABLE = 100
        private const val TIMEOUT_SEC = 10L
        private val JSON = "application/json; charset=utf-8".toMediaType()

        val instance: RelayManager by lazy { RelayManager() }
    }
}
