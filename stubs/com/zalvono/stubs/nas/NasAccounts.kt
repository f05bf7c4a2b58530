// Stand-in for the NAS's accounts and its sign-in web APIs, added to a NasServer with addApi:
// SYNO.API.Auth login (password, OTP code, or type=code with the Noise IK handshake), resume (Noise KK)
// and logout; SYNO.SecureSignIn.Authenticator.Info get, .Registration register, Authenticator revoke and
// update; SYNO.SecureSignIn.Method get. Users have passwords and optional OTP secrets (TOTP, SHA-1, 6
// digits, 30 s); registered authenticators are kept in memory. Each login, code login and resume makes
// a session (sid -> account) and sets the id (sid) and did (device id) cookies; the APIs other than
// login, resume and logout find their caller by the request's sid (the id cookie, or _sid) and answer
// 119 when the server knows none ([endSessions] ends them all). The browser's part of a code sign-in is
// [issueCode]: it gives the code (naming its account) and the rs (this server's static Noise key) the
// redirect carries; a code whose handshake fails is refused with an API error.
package com.zalvono.stubs.nas

import com.google.gson.Gson
import com.southernstorm.noise.protocol.DHState
import com.southernstorm.noise.protocol.HandshakeState
import com.zalvono.stubs.nas.NasServer.ApiError
import com.zalvono.stubs.nas.NasServer.ApiRequest
import com.zalvono.stubs.nas.NasServer.Handler
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class NasAccounts(val nas: NasServer, val hostname: String = "nas") {

    class User(val name: String, val password: String, val otpSecret: ByteArray?)

    class Authenticator(val id: String, val account: String?, val publicKey: String, var name: String?, var targetId: String?, var mobileId: String?)

    val users = ConcurrentHashMap<String, User>()
    val authenticators = ConcurrentHashMap<String, Authenticator>()
    /** The signed-in sessions: sid to account. */
    val sessions = ConcurrentHashMap<String, String>()
    /** Session names of every logout received, in order. */
    val logouts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    var resumeCount = 0
        private set

    private val staticKey = DHState().apply { generateKeyPair() }
    /** This server's static Noise public key as the redirect's rs (URL-safe base64, no padding). */
    val rs: String = b64(staticKey.publicKey)
    private val codes = ConcurrentHashMap<String, Pair<String, String>>()
    /** Client static keys of completed code sign-ins, by account, for resume. */
    private val clientKeys = ConcurrentHashMap<String, MutableList<ByteArray>>()

    init {
        nas.addApi("SYNO.API.Auth", "entry.cgi", 1, 7, mapOf(
            "login" to Handler { login(it) },
            "resume" to Handler { resume(it) },
            "logout" to Handler { sid(it)?.let { sid -> sessions.remove(sid) }; logouts.add(it.string("session") ?: ""); null }
        ))
        nas.addApi("SYNO.SecureSignIn.Authenticator", "entry.cgi", 1, 1, mapOf(
            "revoke" to Handler { request ->
                val account = caller(request)
                authenticators.values.removeIf { it.id == request.string("authenticator_id") && it.account == account }
                null
            },
            "update" to Handler { update(it) }
        ))
        nas.addApi("SYNO.SecureSignIn.Authenticator.Info", "entry.cgi", 1, 2, mapOf("get" to Handler {
            caller(it)
            mapOf("hostname" to hostname, "dsm_hw_id" to "hw-$hostname", "pkg_enable" to true, "sa_enable" to true)
        }))
        nas.addApi("SYNO.SecureSignIn.Authenticator.Registration", "entry.cgi", 1, 1, mapOf("register" to Handler { register(it) }))
        nas.addApi("SYNO.SecureSignIn.Method", "entry.cgi", 1, 1, mapOf("get" to Handler {
            val otp = users[caller(it)]?.otpSecret != null
            mapOf("auth_type" to if (otp) listOf("otp") else emptyList(), "mode" to if (otp) "two-factor" else "", "status" to "", "time" to 0)
        }))
    }

    fun addUser(name: String, password: String, otpSecret: ByteArray? = null) {
        users[name] = User(name, password, otpSecret)
    }

    /**
     * What the sign-in page does once the user signed in in the browser: a one-time code bound to
     * [account] and the PKCE [codeChallenge] (S256) of the request. It names its account as the
     * app reads it: three dot-separated parts, the middle one URL-safe Base64 JSON whose sub is [account].
     */
    fun issueCode(account: String, codeChallenge: String): String =
        listOf("{\"typ\":\"code\"}", Gson().toJson(mapOf("sub" to account, "challenge" to codeChallenge)), UUID.randomUUID().toString())
            .joinToString(".") { b64(it.toByteArray()) }.also { codes[it] = account to codeChallenge }

    /**
     * Ends every session: the next call of each answers 119. With [forgetDevices] the NAS also forgets
     * the client keys of the code sign-ins, so no session resumes.
     */
    fun endSessions(forgetDevices: Boolean = false) {
        sessions.clear()
        if (forgetDevices) clientKeys.clear()
    }

    private fun sid(request: ApiRequest): String? = request.string("_sid") ?: request.cookies["id"]

    /** The account of the request's session; 119 when the server knows no such session. */
    fun caller(request: ApiRequest): String = sid(request)?.let { sessions[it] } ?: throw ApiError(ERR_SID_NOT_FOUND)

    /** A new session of [account]: the reply sets its sid and the device's id (kept from the request's did) as cookies. */
    private fun newSession(account: String, request: ApiRequest): Map<String, Any> {
        val sid = UUID.randomUUID().toString()
        val deviceId = request.cookies["did"] ?: UUID.randomUUID().toString()
        sessions[sid] = account
        request.setCookies += listOf("id=$sid; Path=/; Max-Age=86400; Secure; HttpOnly", "did=$deviceId; Path=/; Max-Age=31536000; Secure; HttpOnly")
        return mapOf("account" to account, "sid" to sid, "device_id" to deviceId)
    }

    private fun login(request: ApiRequest): Any {
        if (request.string("type") == "code") return codeLogin(request)
        val account = request.string("account") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        val user = users[account]?.takeIf { it.password == request.string("passwd") } ?: throw ApiError(ERR_BAD_PASSWORD)
        user.otpSecret?.let { secret ->
            val code = request.string("otp_code")?.takeIf { it.isNotEmpty() } ?: throw ApiError(ERR_OTP_REQUIRED)
            if (code != totp(secret)) throw ApiError(ERR_OTP_WRONG)
        }
        return newSession(account, request)
    }

    /** Exchanges a code: checks the PKCE verifier, then answers the client's IK message. */
    private fun codeLogin(request: ApiRequest): Any {
        val (account, challenge) = codes.remove(request.string("code")) ?: throw ApiError(ERR_BAD_PASSWORD)
        val verifier = request.string("code_verifier") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
        if (b64(digest) != challenge) throw ApiError(ERR_BAD_PASSWORD)
        val hs = HandshakeState("Noise_IK_25519_ChaChaPoly_BLAKE2b", HandshakeState.RESPONDER)
        hs.localKeyPair.setPrivateKey(staticKey.privateKey, 0)
        hs.start()
        val message = request.string("ik_message") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        // A handshake that fails (a message made for another server's key) is refused as a bad code is.
        val reply = runCatching { answer(hs, message) }.getOrElse { throw ApiError(ERR_BAD_PASSWORD) }
        clientKeys.getOrPut(account) { mutableListOf() }.add(hs.remotePublicKey.publicKey)
        return newSession(account, request) + mapOf("is_portal_port" to false, "ik_message" to reply, "synotoken" to UUID.randomUUID().toString())
    }

    /** A KK handshake with a client key of [account] from an earlier code sign-in restores the session. */
    private fun resume(request: ApiRequest): Any {
        val account = request.string("account") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        val message = request.string("kk_message") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        for (clientKey in clientKeys[account].orEmpty()) {
            val hs = HandshakeState("Noise_KK_25519_ChaChaPoly_BLAKE2b", HandshakeState.RESPONDER)
            hs.localKeyPair.setPrivateKey(staticKey.privateKey, 0)
            hs.remotePublicKey.setPublicKey(clientKey, 0)
            hs.start()
            val reply = runCatching { answer(hs, message) }.getOrNull() ?: continue
            newSession(account, request)
            resumeCount++
            return mapOf("kk_message" to reply)
        }
        throw ApiError(ERR_BAD_PASSWORD)
    }

    private fun answer(hs: HandshakeState, message: String): String {
        val bytes = Base64.getUrlDecoder().decode(message)
        hs.readMessage(bytes, 0, bytes.size, ByteArray(bytes.size), 0)
        val out = ByteArray(256)
        val length = hs.writeMessage(out, 0, null, 0, 0)
        return b64(out.copyOf(length))
    }

    private fun register(request: ApiRequest): Any {
        val account = caller(request)
        val publicKey = request.string("public_key")?.takeIf { it.isNotEmpty() } ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        val id = request.string("authenticator_id")?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        authenticators[id] = Authenticator(id, account, publicKey, request.string("name"), request.string("target_id"), request.string("mobile_id"))
        return mapOf("authenticator_id" to id)
    }

    private fun update(request: ApiRequest): Any? {
        val account = caller(request)
        val authenticator = authenticators[request.string("authenticator_id")]?.takeIf { it.account == account } ?: throw ApiError(ERR_NOT_FOUND)
        request.string("name")?.let { authenticator.name = it }
        request.string("target_id")?.let { authenticator.targetId = it }
        request.string("mobile_id")?.let { authenticator.mobileId = it }
        return null
    }

    companion object {
        const val ERR_SID_NOT_FOUND = 119
        const val ERR_BAD_PASSWORD = 400
        const val ERR_OTP_REQUIRED = 403
        const val ERR_OTP_WRONG = 404
        const val ERR_NOT_FOUND = 408

        private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        /** The current TOTP code of [secret] (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits). */
        fun totp(secret: ByteArray, timeMillis: Long = System.currentTimeMillis()): String {
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000).array())
            val offset = hash.last().toInt() and 0xf
            val value = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            return "%06d".format(value % 1_000_000)
        }
    }
}
