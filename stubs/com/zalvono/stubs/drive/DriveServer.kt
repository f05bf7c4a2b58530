// Stand-in for the vendor's cloud drive and its OpenID Connect provider, which the backup talks to
// (AppConfig.oauth: the issuer and the resource provider). One HTTPS server on 127.0.0.1 answers
// both host names with a certificate signed by a CA made at run time; writeTrustStore() gives a
// PKCS12 trust store with that CA for javax.net.ssl.trustStore. It serves OIDC discovery, JWKS,
// authorize (a 302 to the redirect URI, fetched by the test in place of a browser), token
// (authorization_code with PKCE S256, refresh_token; an RS256 id_token), and the backup API:
// one backup record and one key per user. revoke() ends a user's session. All state is in memory.
package com.zalvono.stubs.drive

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class DriveServer(
    /** The app's URLs carry no port, so 443 is where it connects. */
    val port: Int = 443,
    val identityHost: String = "identity.vendor.example",
    val accountHost: String = "account.vendor.example",
    val clientId: String = "YOUR_CLIENT_ID"
) : Closeable {

    /** The one backup of a user, as last PUT; dates as the server writes them. */
    class Backup(val metadata: String, val data: String, val createdAt: String, val updatedAt: String)

    private class Grant(val user: String, val redirectUri: String, val codeChallenge: String, val nonce: String?)

    val issuer = "https://$identityHost"

    /** The user signed in at the authorize page (a browser session stands in for a sign-in form). */
    @Volatile
    var signedInUser = "alice"

    val backups: MutableMap<String, Backup> = ConcurrentHashMap()
    val keys: MutableMap<String, String> = ConcurrentHashMap()
    private val codes = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()

    private val ca: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("drive stand-in CA").build()
    private val certificate: HeldCertificate = HeldCertificate.Builder()
        .signedBy(ca)
        .addSubjectAlternativeName(identityHost)
        .addSubjectAlternativeName(accountHost)
        .build()
    private val signingKey: HeldCertificate = HeldCertificate.Builder().rsa2048().build()
    private val random = SecureRandom()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpsServer? = null

    fun start(): DriveServer {
        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate, ca.certificate).build()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(handshake.sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        this.server = server
        return this
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    /** A PKCS12 trust store (password "changeit") holding the CA that signed the server's certificate. */
    fun writeTrustStore(file: File = File.createTempFile("drive-trust", ".p12")): File {
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setCertificateEntry("drive-ca", ca.certificate)
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        return file
    }

    /** Ends [user]'s session as a revocation does: the API then answers 401 and a refresh gets invalid_grant. */
    fun revoke(user: String) {
        accessTokens.values.removeAll { it == user }
        refreshTokens.values.removeAll { it == user }
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        when {
            path == "/.well-known/openid-configuration" -> sendJson(exchange, 200, discovery())
            path == "/oauth2/jwks" -> sendJson(exchange, 200, jwks())
            path == "/oauth2/authorize" -> authorize(exchange, parseForm(exchange.requestURI.rawQuery))
            path == "/oauth2/token" && method == "POST" -> token(exchange, parseForm(readBody(exchange)))
            path.startsWith("/oauth2/api/v1/") -> {
                val user = exchange.requestHeaders.getFirst("Authorization")
                    ?.removePrefix("Bearer ")?.let { accessTokens[it] }
                if (user == null) sendJson(exchange, 401, mapOf("error" to "invalid_token")) else api(exchange, user, path, method)
            }
            else -> sendJson(exchange, 404, mapOf("error" to "not_found"))
        }
    }

    private fun discovery() = mapOf(
        "issuer" to issuer,
        "authorization_endpoint" to "$issuer/oauth2/authorize",
        "token_endpoint" to "$issuer/oauth2/token",
        "jwks_uri" to "$issuer/oauth2/jwks",
        "response_types_supported" to listOf("code"),
        "subject_types_supported" to listOf("public"),
        "id_token_signing_alg_values_supported" to listOf("RS256"),
        "scopes_supported" to listOf("openid", "userinfo", "offline_access", "key", "storage"),
        "code_challenge_methods_supported" to listOf("S256")
    )

    private fun jwks(): Map<String, Any> {
        val key = signingKey.keyPair.public as RSAPublicKey
        val b64 = Base64.getUrlEncoder().withoutPadding()
        fun unsigned(n: java.math.BigInteger) = n.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }
        return mapOf("keys" to listOf(mapOf(
            "kty" to "RSA", "alg" to "RS256", "use" to "sig", "kid" to "drive",
            "n" to b64.encodeToString(unsigned(key.modulus)), "e" to b64.encodeToString(unsigned(key.publicExponent))
        )))
    }

    /** Grants a code to [signedInUser] and redirects back, as a browser would after consent. */
    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        val redirectUri = query["redirect_uri"]
        val challenge = query["code_challenge"]
        if (query["client_id"] != clientId || query["response_type"] != "code" || redirectUri == null ||
            challenge == null || query["code_challenge_method"] != "S256") {
            sendJson(exchange, 400, mapOf("error" to "invalid_request"))
            return
        }
        val code = randomToken()
        codes[code] = Grant(signedInUser, redirectUri, challenge, query["nonce"])
        val location = StringBuilder(redirectUri).append(if ('?' in redirectUri) '&' else '?')
            .append("code=").append(code)
        query["state"]?.let { location.append("&state=").append(URLEncoder.encode(it, "UTF-8")) }
        exchange.responseHeaders.add("Location", location.toString())
        exchange.sendResponseHeaders(302, -1)
    }

    private fun token(exchange: HttpExchange, form: Map<String, String>) {
        val user: String
        var nonce: String? = null
        when (form["grant_type"]) {
            "authorization_code" -> {
                val grant = form["code"]?.let { codes.remove(it) }
                val verifier = form["code_verifier"]
                if (grant == null || form["client_id"] != clientId || form["redirect_uri"] != grant.redirectUri ||
                    verifier == null || s256(verifier) != grant.codeChallenge) {
                    sendJson(exchange, 400, mapOf("error" to "invalid_grant"))
                    return
                }
                user = grant.user
                nonce = grant.nonce
            }
            "refresh_token" -> {
                user = form["refresh_token"]?.let { refreshTokens[it] } ?: run {
                    sendJson(exchange, 400, mapOf("error" to "invalid_grant"))
                    return
                }
            }
            else -> {
                sendJson(exchange, 400, mapOf("error" to "unsupported_grant_type"))
                return
            }
        }
        val accessToken = randomToken()
        val refreshToken = randomToken()
        accessTokens[accessToken] = user
        refreshTokens[refreshToken] = user
        form["refresh_token"]?.let { refreshTokens.remove(it) }
        sendJson(exchange, 200, mapOf(
            "access_token" to accessToken,
            "token_type" to "Bearer",
            "expires_in" to 3600,
            "refresh_token" to refreshToken,
            "id_token" to idToken(user, nonce)
        ))
    }

    private fun idToken(user: String, nonce: String?): String {
        val now = System.currentTimeMillis() / 1000
        val claims = linkedMapOf<String, Any>("iss" to issuer, "sub" to user, "aud" to clientId,
            "iat" to now, "exp" to now + 3600, "name" to user, "email" to "$user@$accountHost")
        nonce?.let { claims["nonce"] = it }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val signingInput = b64.encodeToString(gson.toJson(mapOf("alg" to "RS256", "typ" to "JWT", "kid" to "drive")).toByteArray()) +
            "." + b64.encodeToString(gson.toJson(claims).toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(signingKey.keyPair.private)
            update(signingInput.toByteArray())
            sign()
        }
        return signingInput + "." + b64.encodeToString(signature)
    }

    private fun api(exchange: HttpExchange, user: String, path: String, method: String) {
        when ("$method $path") {
            "GET /oauth2/api/v1/storage/authenticator/metadata",
            "GET /oauth2/api/v1/storage/authenticator" -> sendJson(exchange, 200, backupVo(backups[user]))
            "PUT /oauth2/api/v1/storage/authenticator" -> {
                val form = parseForm(readBody(exchange))
                val metadata = form["metadata"]
                val data = form["data"]
                if (metadata.isNullOrEmpty() || data.isNullOrEmpty()) {
                    sendJson(exchange, 400, mapOf("error" to "invalid_request"))
                    return
                }
                val now = DATE_FORMAT.format(Instant.now())
                backups[user] = Backup(metadata, data, backups[user]?.createdAt ?: now, now)
                exchange.sendResponseHeaders(200, -1)
            }
            "DELETE /oauth2/api/v1/storage/authenticator" -> {
                backups.remove(user)
                exchange.sendResponseHeaders(200, -1)
            }
            "GET /oauth2/api/v1/keyservice/key" -> {
                val key = keys.getOrPut(user) { Base64.getEncoder().encodeToString(ByteArray(32).also { random.nextBytes(it) }) }
                sendJson(exchange, 200, mapOf("key" to key))
            }
            "DELETE /oauth2/api/v1/keyservice/key" -> {
                keys.remove(user)
                exchange.sendResponseHeaders(200, -1)
            }
            else -> sendJson(exchange, 404, mapOf("error" to "not_found"))
        }
    }

    /** With no backup every field is null (Gson then leaves them out, so the JSON is written by hand). */
    private fun backupVo(backup: Backup?): String =
        if (backup == null) """{"created_at":null,"updated_at":null,"metadata":null,"data":null}"""
        else gson.toJson(mapOf("created_at" to backup.createdAt, "updated_at" to backup.updatedAt,
            "metadata" to backup.metadata, "data" to backup.data))

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun randomToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { random.nextBytes(it) })

    private fun readBody(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun parseForm(text: String?): Map<String, String> {
        val into = LinkedHashMap<String, String>()
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach { pair ->
            val parts = pair.split("=", limit = 2)
            into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
        return into
    }

    private fun sendJson(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = (if (body is String) body else gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val DATE_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)
    }
}
