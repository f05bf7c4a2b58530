// Stand-in for the QuickConnect relay directory: an HTTP server on this machine that resolves a
// QuickConnect id to the addresses registered for it, the way sylibx.syhttp3.relay.RelayManager asks:
// POST {"command":"get_server_info","serverID":id,"id":service} ->
// {"errno":0,"candidates":[{"type","host","port"}]}, or {"errno":4,"suberrno":2} for an unknown id.
// State (id -> addresses) is in memory.
package com.zalvono.stubs.relay

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class RelayDirectoryServer(val port: Int) : Closeable {

    /** One address of a server: type is "direct", "punch" or "relay". */
    class Candidate(val type: String, val host: String, val port: Int)

    private val servers = ConcurrentHashMap<String, List<Candidate>>()
    private var server: HttpServer? = null

    /** Registers (or replaces) the addresses of [serverId], tried in the given order. */
    fun register(serverId: String, vararg candidates: Candidate) {
        servers[serverId.lowercase(Locale.US)] = candidates.toList()
    }

    fun start(): RelayDirectoryServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { exchange ->
            exchange.use {
                val request = try {
                    Gson().fromJson(it.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java)
                } catch (e: Exception) {
                    null
                }
                val reply = answer(request)
                val bytes = reply.toString().toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(200, bytes.size.toLong())
                it.responseBody.use { body -> body.write(bytes) }
            }
        }
        server.start()
        this.server = server
        return this
    }

    private fun answer(request: JsonObject?): JsonObject {
        val reply = JsonObject()
        if (request?.get("command")?.asString != "get_server_info") {
            reply.addProperty("errno", ERRNO_BAD_REQUEST)
            return reply
        }
        val candidates = request.get("serverID")?.asString?.lowercase(Locale.US)?.let { servers[it] }
        if (candidates == null) {
            reply.addProperty("errno", ERRNO_ID_NOT_FOUND)
            reply.addProperty("suberrno", SUBERRNO_ID_NOT_FOUND)
            return reply
        }
        reply.addProperty("errno", 0)
        reply.add("candidates", JsonArray().apply {
            candidates.forEach { c ->
                add(JsonObject().apply {
                    addProperty("type", c.type)
                    addProperty("host", c.host)
                    addProperty("port", c.port)
                })
            }
        })
        return reply
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    companion object {
        const val ERRNO_BAD_REQUEST = 1
        const val ERRNO_ID_NOT_FOUND = 4
        const val SUBERRNO_ID_NOT_FOUND = 2
    }
}
