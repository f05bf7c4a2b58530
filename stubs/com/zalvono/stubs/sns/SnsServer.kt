// Stand-in for the push (SNS) server the app pairs with: an HTTPS server on this machine, with a
// self-signed certificate made at run time, answering POST <base>/register.php with the form field
// "action": android_pair (-> {"success","target_id"}), android_unpair and android_unpair_all
// (-> {"success","total","error"}). A NAS stand-in pushes to the devices paired under its
// register token with push(), which hands the message to the push provider stand-in. All state is
// in memory.
package com.zalvono.stubs.sns

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import standin.push.PushProvider

class SnsServer(
    val port: Int = 8089,
    val hostName: String = "sns.vendor.example"
) : Closeable {

    /** A pairing as the server stored it: the form fields of android_pair and its target id. */
    class Pairing(val targetId: Int, val fields: Map<String, String>) {
        val uuid get() = fields["uuid"]
        val registerToken get() = fields["register_token"]
        val eventCategory get() = fields["event_category"]
        val registrationId get() = fields["registration_id"]
    }

    val pairings = CopyOnWriteArrayList<Pairing>()

    /** Every request received, as its form fields, in order. */
    val requests = CopyOnWriteArrayList<Map<String, String>>()

    /**
     * Self-signed for [hostName], made once per run: the app's push client is built once per
     * process, so every server of the run shows it the same certificate.
     */
    val certificate: HeldCertificate = certificates.getOrPut(hostName) {
        HeldCertificate.Builder().commonName(hostName).addSubjectAlternativeName(hostName).build()
    }

    private val nextTargetId = AtomicInteger(100)
    private var server: HttpsServer? = null

    fun start(): SnsServer {
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(handshake.sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/api/register.php") { exchange -> exchange.use { answer(it) } }
        server.start()
        this.server = server
        return this
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    /**
     * Sends [message] through the push provider to every device paired under [registerToken];
     * returns how many were reached.
     */
    fun push(registerToken: String, message: String): Int =
        pairings.filter { it.registerToken == registerToken }
            .count { p -> p.registrationId?.let { PushProvider.deliver(it, message) } ?: false }

    private fun answer(exchange: HttpExchange) {
        val fields = LinkedHashMap<String, String>()
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.forEach {
            val parts = it.split("=", limit = 2)
            fields[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
        requests.add(fields)
        val reply = JsonObject()
        when (fields["action"]) {
            "android_pair" -> {
                val complete = listOf("uuid", "registration_id", "register_token", "oauth_id", "event_category")
                    .all { !fields[it].isNullOrEmpty() }
                if (complete) {
                    pairings.removeAll { it.uuid == fields["uuid"] && it.registerToken == fields["register_token"] }
                    val pairing = Pairing(nextTargetId.getAndIncrement(), fields)
                    pairings.add(pairing)
                    reply.addProperty("success", true)
                    reply.addProperty("target_id", pairing.targetId)
                } else {
                    reply.addProperty("success", false)
                }
            }
            "android_unpair" -> {
                val gone = pairings.filter {
                    it.uuid == fields["uuid"] && it.registerToken == fields["register_token"] &&
                        it.eventCategory == fields["event_category"]
                }
                pairings.removeAll(gone)
                reply.addProperty("success", gone.isNotEmpty())
                reply.addProperty("total", gone.size)
                if (gone.isEmpty()) reply.addProperty("error", "NotRegistered")
            }
            "android_unpair_all" -> {
                val gone = pairings.filter { it.uuid == fields["uuid"] && it.eventCategory == fields["event_category"] }
                pairings.removeAll(gone)
                reply.addProperty("success", true)
                reply.addProperty("total", gone.size)
            }
            else -> {
                reply.addProperty("success", false)
                reply.addProperty("error", "UnknownAction")
            }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val certificates = java.util.concurrent.ConcurrentHashMap<String, HeldCertificate>()
    }
}
