// Stand-in for the C2 identity server and its auth server, which the c2.auth library (C2Auth,
// LoginHelper) and securesignin/c2identity talk to: one HTTPS server on 127.0.0.2 answering
// identity.<ZONE_HOST> and auth.<ZONE_HOST> (port 443: the app's URLs name none; the drive stand-in
// holds 127.0.0.1:443) with a certificate
// signed by a CA made once per run; trustStore() gives that CA for javax.net.ssl.trustStore. Every
// request must carry the signing headers of c2.auth's AuthInterceptor: a fresh X-C2-Date, the body's
// X-C2-Digest and an X-C2-Signature (SHA256withRSA) over X-C2-Sign-Headers, checked against the key
// the sign-in was made with. Auth: /api/v1/auth (key in X-C2-Public-Key; answers the page to open
// in a browser), the page itself (redirects to the app with a one-time access token for
// [signedInUser]), /api/v1/tokens (access token -> session token in the X-C2-Authorization reply
// header). Identity (/identity/secure-sign-in/v1/): scope, login (QR code), user-info,
// authenticator/info, notification/auth-token, register, authenticator/device/{id} PATCH and
// DELETE, authenticator/request and its approve/deny. A device registers per user, so several
// accounts can share one phone; a sign-in request tells what [startSignIn] was given. Errors are
// {"error_code"}; an unknown or ended ([endSessions]) session token is a 401. All state is in memory.
package com.zalvono.stubs.c2

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.math.abs
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class C2Server(val port: Int = 443) : Closeable {

    data class User(val account: String, val tenant: String)
    class Device(val user: User, val fields: Map<String, String>)
    class Request(
        val requestId: String, val user: User, val verifyNumbers: List<Int>?, val rightNumber: Int?,
        val application: String, val browser: String, val ip: String, val time: Long
    )
    class Verdict(val requestId: String, val approved: Boolean, val deviceId: String, val verifyNumber: Int?)
    private class Session(val user: User, val key: PublicKey)
    private class Page(val redirectUrl: String, val key: PublicKey)
    private class Reply(val code: Int, val body: Any?, val headers: Map<String, String> = emptyMap())

    val identityHost = "identity.$ZONE_HOST"
    val authHost = "auth.$ZONE_HOST"

    /** The user signed in at the sign-in page (a browser session stands in for its form). */
    @Volatile
    var signedInUser: User? = null

    /** Registered devices by user and device id; approve and deny must come from one of the user's. */
    val devices: MutableMap<Pair<User, String>, Device> = ConcurrentHashMap()
    val pending = CopyOnWriteArrayList<Request>()
    val verdicts = CopyOnWriteArrayList<Verdict>()
    private val pages = ConcurrentHashMap<String, Page>()
    private val accessTokens = ConcurrentHashMap<String, Session>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val codes = ConcurrentHashMap<String, User>()
    private val gson = Gson()
    private var server: HttpsServer? = null

    fun start(): C2Server {
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate, ca.certificate).build()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.2"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(handshake.sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            exchange.use {
                val reply = try {
                    answer(it, it.requestBody.readBytes())
                } catch (e: Exception) {
                    Reply(400, mapOf("error_code" to 0))
                }
                send(it, reply)
            }
        }
        server.start()
        this.server = server
        return this
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    /** A session as an earlier sign-in with [key] left it; returns its token. */
    fun signIn(user: User, key: PublicKey): String = newToken().also { sessions[it] = Session(user, key) }

    /** Ends every session of [user]: each next call with one answers 401. */
    fun endSessions(user: User) {
        sessions.values.removeIf { it.user == user }
    }

    /** The one-time code an account QR code carries for [user]. */
    fun qrCode(user: User): String = newToken().also { codes[it] = user }

    /**
     * Starts a sign-in for [user] to [application] from [browser] at [ip] at [time] (epoch seconds);
     * with [withNumbers] the phone must pick the right one of three.
     */
    fun startSignIn(
        user: User, withNumbers: Boolean = false, application: String = "C2 Portal", browser: String = "Firefox on Linux",
        ip: String = "192.0.2.9", time: Long = System.currentTimeMillis() / 1000
    ): Request {
        val numbers = if (withNumbers) (10..99).shuffled().take(3) else null
        return Request(UUID.randomUUID().toString(), user, numbers, numbers?.random(), application, browser, ip, time)
            .also { pending.add(it) }
    }

    /** A PKCS12 trust store (password "changeit") holding the CA that signed the server's certificate. */
    fun trustStore(): File {
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setCertificateEntry("c2-ca", ca.certificate)
        val file = File.createTempFile("c2-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        return file
    }

    private fun answer(exchange: HttpExchange, body: ByteArray): Reply {
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':')
        val path = exchange.requestURI.path
        if (host == authHost && path == "/login") return browserPage(exchange)
        val headers = exchange.requestHeaders
        val date = headers.getFirst("X-C2-Date")?.toLongOrNull() ?: return error(400, 0)
        if (abs(System.currentTimeMillis() - date) > 300_000) {
            return Reply(403, mapOf("action" to 1000, "message" to "invalid date string"))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        if (headers.getFirst("X-C2-Digest") != digest) return error(400, 0)
        val form = parseForm(if (exchange.requestMethod == "GET") exchange.requestURI.rawQuery else String(body))
        val token = headers.getFirst("X-C2-Authorization")
        val session = token?.let { sessions[it] ?: return error(401, 0) }
        session?.let { if (!signedBy(exchange, it.key, "x-c2-authorization")) return error(401, 0) }
        return when (host) {
            authHost -> auth(exchange, path, form)
            identityHost -> identity(exchange, path.removePrefix("/identity/secure-sign-in/v1/"), form, session)
            else -> error(404, 0)
        }
    }

    private fun auth(exchange: HttpExchange, path: String, form: Map<String, String>): Reply = when (path) {
        "/api/v1/auth" -> {
            val key = exchange.requestHeaders.getFirst("X-C2-Public-Key")?.let { rsaKey(it) }
            val redirectUrl = form["redirect_url"]
            if (key == null || redirectUrl.isNullOrEmpty() || !signedBy(exchange, key, "x-c2-public-key")) {
                error(400, 0)
            } else {
                val id = newToken().also { pages[it] = Page(redirectUrl, key) }
                Reply(200, mapOf("redirect_to" to "https://$authHost/login?id=$id"))
            }
        }
        "/api/v1/tokens" -> {
            val access = exchange.requestHeaders.getFirst("X-C2-Token")?.let { accessTokens.remove(it) }
            if (access == null || !signedBy(exchange, access.key, "x-c2-token")) {
                error(401, 0)
            } else {
                Reply(200, null, mapOf("X-C2-Authorization" to signIn(access.user, access.key)))
            }
        }
        else -> error(404, 0)
    }

    /** What the browser gets: a redirect back to the app with a one-time access token. */
    private fun browserPage(exchange: HttpExchange): Reply {
        val page = parseForm(exchange.requestURI.rawQuery)["id"]?.let { pages.remove(it) } ?: return error(404, 0)
        val user = signedInUser ?: return error(401, 0)
        val access = newToken().also { accessTokens[it] = Session(user, page.key) }
        val separator = if ('?' in page.redirectUrl) '&' else '?'
        return Reply(302, null, mapOf("Location" to "${page.redirectUrl}${separator}access_token=$access"))
    }

    private fun identity(exchange: HttpExchange, path: String, form: Map<String, String>, session: Session?): Reply {
        val method = exchange.requestMethod
        if (path == "scope" && method == "GET") return Reply(200, mapOf("scope" to "secure-sign-in"))
        if (path == "login" && method == "POST") return login(exchange, form)
        val user = session?.user ?: return error(401, 0)
        val device = path.removePrefix("authenticator/device/").takeIf { it != path }
        return when {
            path == "user-info" -> Reply(200, mapOf("account" to user.account, "tenant" to user.tenant))
            path == "authenticator/info" ->
                Reply(200, mapOf("appAndroidSupportVersion" to "1.0.0", "c2HwId" to "c2-${user.tenant}", "hostname" to user.tenant))
            path == "notification/auth-token" ->
                Reply(200, mapOf("oauthId" to user.tenant, "registerToken" to "c2-${user.tenant}-${user.account}"))
            path == "register" && method == "POST" -> {
                val deviceId = form["deviceId"]
                if (deviceId.isNullOrEmpty() || form["publicKey"].isNullOrEmpty() || form["deviceModel"] == null) {
                    error(400, 0)
                } else {
                    devices[user to deviceId] = Device(user, form)
                    Reply(200, mapOf("authenticatorId" to (form["authenticatorId"] ?: UUID.randomUUID().toString())))
                }
            }
            device != null && user to device !in devices -> error(404, ERR_AUTHENTICATOR_NOT_FOUND)
            device != null && method == "PATCH" -> {
                devices[user to device] = Device(user, devices.getValue(user to device).fields + form)
                Reply(200, null)
            }
            device != null && method == "DELETE" -> devices.remove(user to device).let { Reply(200, null) }
            path == "authenticator/request" && method == "GET" ->
                Reply(200, pending.firstOrNull { it.user == user }?.let { requestJson(it) } ?: emptyMap<String, Any>())
            path.startsWith("authenticator/request/") && method == "POST" -> verdict(path.substringAfterLast('/'), form, user)
            else -> error(404, 0)
        }
    }

    private fun login(exchange: HttpExchange, form: Map<String, String>): Reply {
        val key = form["publicKey"]?.let { rsaKey(it) } ?: return error(400, 0)
        if (!signedBy(exchange, key)) return error(401, 0)
        val user = form["code"]?.let { codes.remove(it) } ?: return error(400, ERR_QR_CODE_EXPIRED)
        if (user.tenant != form["tenant"]) return error(400, ERR_TENANT_NOT_FOUND)
        return Reply(200, mapOf("accessToken" to signIn(user, key), "account" to user.account))
    }

    private fun verdict(action: String, form: Map<String, String>, user: User): Reply {
        val deviceId = form["deviceId"]
        if (deviceId == null || user to deviceId !in devices) return error(404, ERR_AUTHENTICATOR_NOT_FOUND)
        val request = pending.firstOrNull { it.requestId == form["requestId"] && it.user == user }
            ?: return error(404, ERR_REQUEST_NOT_FOUND)
        val number = form["verifyNumber"]?.toIntOrNull()
        val approve = when (action) {
            "approve" -> true
            "deny" -> false
            else -> return error(400, ERR_UNKNOWN_ACTION)
        }
        if (approve && request.rightNumber != null && number != request.rightNumber) {
            return error(400, ERR_VERIFY_NUMBER_NOT_MATCH)
        }
        pending.remove(request)
        verdicts.add(Verdict(request.requestId, approve, deviceId, number))
        return Reply(200, null)
    }

    private fun requestJson(request: Request) = mapOf(
        "requestId" to request.requestId,
        "verifyNumbers" to request.verifyNumbers,
        "application" to request.application,
        "device" to request.browser,
        "ip" to request.ip,
        "timestamp" to request.time
    )

    /** The AuthInterceptor signature: the values of X-C2-Sign-Headers, which must cover [required], joined by spaces. */
    private fun signedBy(exchange: HttpExchange, key: PublicKey, vararg required: String): Boolean {
        val headers = exchange.requestHeaders
        val names = headers.getFirst("X-C2-Sign-Headers")?.split(" ") ?: return false
        val must = listOf("(method)", "(host)", "(path)", "x-c2-date", "x-c2-digest") + required
        if (must.any { name -> names.none { it.equals(name, ignoreCase = true) } }) return false
        val values = names.map { name ->
            when (name) {
                "(method)" -> exchange.requestMethod
                "(host)" -> headers.getFirst("Host")!!.substringBefore(':')
                "(path)" -> exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
                else -> headers.getFirst(name) ?: return false
            }
        }
        val signature = headers.getFirst("X-C2-Signature") ?: return false
        return Signature.getInstance("SHA256withRSA").run {
            initVerify(key)
            update(values.joinToString(" ").toByteArray())
            verify(Base64.getDecoder().decode(signature))
        }
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        val bytes = reply.body?.let { gson.toJson(it).toByteArray() }
        if (bytes == null) {
            exchange.sendResponseHeaders(reply.code, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, errorCode: Int) = Reply(code, mapOf("error_code" to errorCode))

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    companion object {
        /** The hostname of AppConfig.c2Host (zone EU, production domain). */
        const val ZONE_HOST = "eu.prod.backend.example"
        const val ERR_TENANT_NOT_FOUND = 8303
        const val ERR_AUTHENTICATOR_NOT_FOUND = 8406
        const val ERR_REQUEST_NOT_FOUND = 8569
        const val ERR_QR_CODE_EXPIRED = 8841
        const val ERR_VERIFY_NUMBER_NOT_MATCH = 8226
        const val ERR_UNKNOWN_ACTION = 8615

        /** Made once per run: the app's C2 client is built once per process and keeps its trust. */
        private val ca: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("c2 stand-in CA").build()
        private val certificate: HeldCertificate = HeldCertificate.Builder()
            .signedBy(ca)
            .addSubjectAlternativeName("identity.$ZONE_HOST")
            .addSubjectAlternativeName("auth.$ZONE_HOST")
            .build()

        /** An RSA public key in PKCS#1 (SEQUENCE of modulus and exponent), base64. */
        fun rsaKey(pkcs1: String): PublicKey {
            val der = Base64.getDecoder().decode(pkcs1)
            var i = 0
            fun length(): Int {
                val first = der[i++].toInt() and 0xff
                if (first < 0x80) return first
                var n = 0
                repeat(first and 0x7f) { n = (n shl 8) or (der[i++].toInt() and 0xff) }
                return n
            }
            fun integer(): BigInteger {
                check(der[i++] == 0x02.toByte())
                val n = length()
                return BigInteger(der.copyOfRange(i, i + n)).also { i += n }
            }
            check(der[i++] == 0x30.toByte())
            length()
            return KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(integer(), integer()))
        }
    }
}
