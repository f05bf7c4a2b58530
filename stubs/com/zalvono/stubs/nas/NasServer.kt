// Stand-in for the NAS web API server that the app signs in to: an HTTPS server on this machine with a
// self-signed certificate made at run time. It answers the web API envelope
// (POST /webapi/<path>, form fields api, method, version, ...; reply {"success","data","error":{"code"}};
// a handler reads the request's cookies and may set cookies in the reply) and GET /webman/pingpong.cgi?quickconnect=true. APIs are kept in a map of name -> handler; this
// file brings SYNO.API.Info query, later work adds its APIs with addApi. All state is in memory.
package com.zalvono.stubs.nas

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class NasServer(
    val port: Int,
    val hostName: String = "nas.example.test",
    /** The QuickConnect id this server answers to in its ping; null for none. */
    val quickConnectId: String? = null
) : Closeable {

    /** A web API call as the server received it; form values are raw (strings still JSON-quoted). */
    class ApiRequest(
        val api: String, val method: String, val version: Int, val params: Map<String, String>,
        val cookies: Map<String, String> = emptyMap(), val clientIp: String = "127.0.0.1", val userAgent: String = ""
    ) {
        /** Set-Cookie values the reply carries. */
        val setCookies: MutableList<String> = mutableListOf()

        /** The parameter with JSON quotes, if any, taken off. */
        fun string(name: String): String? = params[name]?.let {
            if (it.length >= 2 && it.startsWith("\"") && it.endsWith("\"")) Gson().fromJson(it, String::class.java) else it
        }
    }

    /** Thrown by a handler to answer with an error code. */
    class ApiError(val code: Int) : Exception("web api error $code")

    /** Answers one method of an API: returns the reply's "data" (any Gson-serialisable value, or null). */
    fun interface Handler {
        fun handle(request: ApiRequest): Any?
    }

    class Api(val path: String, val minVersion: Int, val maxVersion: Int, val methods: Map<String, Handler>)

    /** The APIs of the server by name; SYNO.API.Info lists exactly these. */
    val apis: MutableMap<String, Api> = ConcurrentHashMap()

    /** The server's certificate, self-signed, for [hostName]. */
    val certificate: HeldCertificate = HeldCertificate.Builder()
        .commonName(hostName)
        .addSubjectAlternativeName(hostName)
        .build()

    private var server: HttpsServer? = null

    init {
        addApi("SYNO.API.Info", "query.cgi", 1, 1, mapOf("query" to Handler { queryApiInfo(it) }))
    }

    fun addApi(name: String, path: String, minVersion: Int, maxVersion: Int, methods: Map<String, Handler>) {
        apis[name] = Api(path, minVersion, maxVersion, methods)
    }

    /** "query" is "all" or a comma-separated list of names; unknown names are left out. */
    private fun queryApiInfo(request: ApiRequest): Any {
        val query = request.string("query") ?: throw ApiError(ERR_NO_REQUIRED_PARAM)
        val names = if (query == "all") apis.keys else query.split(",").map { it.trim() }.filter { it in apis }
        return names.associateWith { name ->
            apis.getValue(name).let { mapOf("path" to it.path, "minVersion" to it.minVersion, "maxVersion" to it.maxVersion) }
        }
    }

    fun start(): NasServer {
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(handshake.sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/webapi/") { exchange -> exchange.use { answerWebApi(it) } }
        server.createContext("/webman/pingpong.cgi") { exchange -> exchange.use { answerPing(it) } }
        server.start()
        this.server = server
        return this
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    private fun answerPing(exchange: HttpExchange) {
        val reply = JsonObject().apply {
            addProperty("success", true)
            addProperty("boot_done", true)
            addProperty("server_id", quickConnectId ?: "")
        }
        send(exchange, 200, reply.toString())
    }

    private fun answerWebApi(exchange: HttpExchange) {
        val params = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        if (exchange.requestMethod == "POST") {
            parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
        }
        val path = exchange.requestURI.path.removePrefix("/webapi/")
        val reply = JsonObject()
        try {
            val api = apis[params["api"]] ?: throw ApiError(ERR_NO_SUCH_API)
            if (api.path != path) throw ApiError(ERR_NO_SUCH_API)
            val version = params["version"]?.toIntOrNull() ?: throw ApiError(ERR_NO_REQUIRED_PARAM)
            if (version < api.minVersion || version > api.maxVersion) throw ApiError(ERR_NOT_SUPPORTED_VERSION)
            val handler = api.methods[params["method"]] ?: throw ApiError(ERR_NO_SUCH_METHOD)
            val cookies = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
                .map { it.trim().split("=", limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
            val request = ApiRequest(params.getValue("api"), params.getValue("method"), version, params, cookies,
                exchange.remoteAddress.address.hostAddress, exchange.requestHeaders.getFirst("User-Agent") ?: "")
            val data = handler.handle(request)
            request.setCookies.forEach { exchange.responseHeaders.add("Set-Cookie", it) }
            reply.addProperty("success", true)
            if (data != null) reply.add("data", Gson().toJsonTree(data))
        } catch (e: ApiError) {
            reply.addProperty("success", false)
            reply.add("error", JsonObject().apply { addProperty("code", e.code) })
        }
        send(exchange, 200, reply.toString())
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach { pair ->
            val parts = pair.split("=", limit = 2)
            into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val ERR_NO_SUCH_API = 102
        const val ERR_NO_SUCH_METHOD = 103
        const val ERR_NOT_SUPPORTED_VERSION = 104
        const val ERR_NO_REQUIRED_PARAM = 114
    }
}
