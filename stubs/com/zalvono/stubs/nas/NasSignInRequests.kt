// Stand-in for the NAS side of sign-in requests, added to a NasServer through addApi:
// SYNO.SecureSignIn.Authenticator.Verdict get / approve / deny, SYNO.Core.Notification.Push.AuthToken
// get, SYNO.Core.PersonalNotification.Mobile pair and the "update" method of
// SYNO.SecureSignIn.Authenticator. A test starts a sign-in, made from a browser at an address, for one
// authenticator with startSignIn(), which keeps the time it started; get answers the caller's session
// with the oldest pending request of its account's authenticators (get, AuthToken get and pair answer
// 119 without a session), and approve / deny check the Ed25519 signature of
// "<header>.<payload>" against the public key the app registered for the authenticator (the
// authenticators of NasAccounts; addAuthenticator adds one for an account a test stores without
// signing in). With a push server given, startSignIn also pushes the request, sealed with
// crypto_box_seal to the authenticator's key, to the devices paired under this NAS's register token;
// pushAbnormalLogin pushes a recorded sign-in or failed attempt the same way, with the OS its user agent
// names. All state is in memory.
package com.zalvono.stubs.nas

import com.goterl.lazysodium.SodiumAndroid
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvono.stubs.nas.NasServer.ApiError
import com.zalvono.stubs.nas.NasServer.Handler
import com.zalvono.stubs.sns.SnsServer
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class NasSignInRequests(val accounts: NasAccounts, private val sns: SnsServer? = null) {

    /** A sign-in from [ip] in [browser], started at [time] (seconds), waiting for the phone; rightNumber is null when no numbers are shown. */
    class Request(
        val requestId: String, val authenticatorId: String, val verifyNumbers: List<Int>?, val rightNumber: Int?, val ip: String, val browser: String,
        val time: Long = System.currentTimeMillis() / 1000
    )

    /** A verdict the server accepted. */
    class Verdict(val requestId: String, val approved: Boolean, val verifyNumber: Int?)

    private val nas = accounts.nas
    val pending = CopyOnWriteArrayList<Request>()
    val verdicts = CopyOnWriteArrayList<Verdict>()

    /** Form fields of each Authenticator update and each PersonalNotification pair received. */
    val updates = CopyOnWriteArrayList<Map<String, String>>()
    val personalPairings = CopyOnWriteArrayList<Map<String, String>>()

    /** The token this NAS hands the app to pair with the push server. */
    val registerToken: String = UUID.randomUUID().toString().replace("-", "")
    val oauthId = 4201L

    private val sodium = SodiumAndroid()

    init {
        nas.addApi(VERDICT, "entry.cgi", 1, 2, mapOf(
            "get" to Handler { getRequest(accounts.caller(it)) },
            "approve" to Handler { verdict(it, true) },
            "deny" to Handler { verdict(it, false) }
        ))
        nas.addApi("SYNO.Core.Notification.Push.AuthToken", "entry.cgi", 1, 1, mapOf(
            "get" to Handler { accounts.caller(it); mapOf("register_token" to registerToken, "oauth_id" to oauthId) }
        ))
        nas.addApi("SYNO.Core.PersonalNotification.Mobile", "entry.cgi", 1, 1, mapOf(
            "pair" to Handler { accounts.caller(it); personalPairings.add(fields(it)); null }
        ))
        // The update of NasAccounts is kept; the fields of each update it took are recorded.
        val existing = nas.apis.getValue(AUTHENTICATOR)
        val update = existing.methods.getValue("update")
        nas.addApi(AUTHENTICATOR, existing.path, existing.minVersion, existing.maxVersion,
            existing.methods + ("update" to Handler { call -> update.handle(call).also { updates.add(fields(call)) } }))
    }

    /** Registers [authenticatorId] of [account] with [publicKey], for an account a test stores without signing in. */
    fun addAuthenticator(authenticatorId: String, account: String, publicKey: String) {
        accounts.authenticators[authenticatorId] = NasAccounts.Authenticator(authenticatorId, account, publicKey, null, null, null)
    }

    /**
     * Starts a sign-in, made from [ip] in [browser], for [authenticatorId]; with [withNumbers] the
     * phone must pick the right one of three.
     */
    fun startSignIn(authenticatorId: String, withNumbers: Boolean = false, ip: String = "203.0.113.5", browser: String = "Firefox"): Request {
        val numbers = if (withNumbers) (10..99).shuffled().take(3) else null
        val request = Request(UUID.randomUUID().toString(), authenticatorId, numbers, numbers?.random(), ip, browser)
        pending.add(request)
        sns?.let { pushRequest(it, request) }
        return request
    }

    /** The request as the Verdict API sends it. */
    fun requestJson(request: Request): JsonObject = JsonObject().apply {
        addProperty("request_id", request.requestId)
        addProperty("application", "DSM")
        addProperty("device", request.browser)
        addProperty("ip", request.ip)
        addProperty("is_unknown_device", false)
        addProperty("timestamp", request.time)
        request.verifyNumbers?.let { add("verify_numbers", Gson().toJsonTree(it)) }
    }

    private fun getRequest(account: String): Any? =
        pending.firstOrNull { accounts.authenticators[it.authenticatorId]?.account == account }?.let { requestJson(it) }

    private fun verdict(call: NasServer.ApiRequest, approve: Boolean): Any? {
        val header = call.string("header") ?: throw ApiError(ERR_INVALID_FORMAT)
        val payload = call.string("payload") ?: throw ApiError(ERR_INVALID_FORMAT)
        val signature = call.string("signature") ?: throw ApiError(ERR_INVALID_FORMAT)
        val fields = try {
            Gson().fromJson(String(Base64.getUrlDecoder().decode(payload)), JsonObject::class.java)
        } catch (e: Exception) {
            throw ApiError(ERR_INVALID_FORMAT)
        }
        val requestId = fields.get("request_id")?.asString
        val authenticatorId = fields.get("authenticator_id")?.asString ?: throw ApiError(ERR_INVALID_FORMAT)
        val publicKey = accounts.authenticators[authenticatorId]?.publicKey ?: throw ApiError(ERR_INVALID_SIGNATURE)
        val message = "$header.$payload".toByteArray()
        val signatureBytes = Base64.getUrlDecoder().decode(signature)
        val keyBytes = Base64.getUrlDecoder().decode(publicKey)
        if (signatureBytes.size != 64 || sodium.crypto_sign_verify_detached(signatureBytes, message, message.size.toLong(), keyBytes) != 0) {
            throw ApiError(ERR_INVALID_SIGNATURE)
        }
        val request = pending.firstOrNull { it.requestId == requestId } ?: throw ApiError(ERR_TIMEOUT)
        if (request.authenticatorId != authenticatorId) throw ApiError(ERR_REQUEST_ID_NOT_MATCH)
        val number = fields.get("verify_number")?.takeIf { !it.isJsonNull }?.asInt
        if (approve && request.rightNumber != null && number != request.rightNumber) {
            throw ApiError(ERR_VERIFY_NUMBER_NOT_MATCH)
        }
        pending.remove(request)
        verdicts.add(Verdict(request.requestId, approve, number))
        return null
    }

    private fun fields(call: NasServer.ApiRequest): Map<String, String> =
        call.params.keys.associateWith { call.string(it) ?: "" }

    /** The push message of a sign-in request: the request sealed to the Curve25519 form of the authenticator's key. */
    private fun pushRequest(sns: SnsServer, request: Request) =
        push(sns, "auth_request", request.authenticatorId, requestJson(request), "A sign-in request is waiting for your approval.")

    /** Pushes the recorded abnormal sign-in or failed attempt [entry] to [authenticatorId]'s devices paired with this NAS. */
    fun pushAbnormalLogin(authenticatorId: String, entry: NasLoginLogs.Entry) {
        val account = entry.account
        val detail = JsonObject().apply {
            addProperty("account", account)
            addProperty("time", entry.time)
            addProperty("src_ip", entry.ip)
            addProperty("browser", entry.browser)
            addProperty("os", os(entry.browser))
            addProperty("country", "")
            addProperty("hostname", accounts.hostname)
            addProperty("is_logined", entry.signedIn)
            addProperty("password_unavailable", false)
            addProperty("is_sa", false)
        }
        push(sns ?: return, "abnormal_login", authenticatorId, detail, "An unusual sign-in to $account was noticed.")
    }

    /** The OS the OS token of [userAgent] names; "" for none of these. */
    private fun os(userAgent: String): String =
        listOf("Windows" to "Windows", "Android" to "Android", "iPhone" to "iOS", "iPad" to "iOS", "Mac OS X" to "macOS", "CrOS" to "ChromeOS", "Linux" to "Linux")
            .firstOrNull { userAgent.contains(it.first) }?.second ?: ""

    private fun push(sns: SnsServer, type: String, authenticatorId: String, content: JsonObject, text: String) {
        val publicKey = accounts.authenticators[authenticatorId]?.publicKey ?: return
        val curveKey = ByteArray(32)
        sodium.crypto_sign_ed25519_pk_to_curve25519(curveKey, Base64.getUrlDecoder().decode(publicKey))
        val plain = content.toString().toByteArray()
        val sealed = ByteArray(plain.size + 48)
        sodium.crypto_box_seal(sealed, plain, plain.size.toLong(), curveKey)
        val envelope = JsonObject().apply {
            addProperty("authenticator_id", authenticatorId)
            addProperty("ciphertext", Base64.getUrlEncoder().encodeToString(sealed))
            addProperty("function", "crypto_box_seal")
            addProperty("version", "1")
        }
        val message = JsonObject().apply {
            addProperty("raw_data", text)
            add("extra_data", JsonObject().apply {
                addProperty("type", type)
                addProperty("authenticator_id", authenticatorId)
                addProperty("encrypted_data", Base64.getUrlEncoder().encodeToString(envelope.toString().toByteArray()))
                addProperty("format_version", 1)
                addProperty("is_silent", false)
            })
        }
        sns.push(registerToken, message.toString())
    }

    companion object {
        const val VERDICT = "SYNO.SecureSignIn.Authenticator.Verdict"
        const val AUTHENTICATOR = "SYNO.SecureSignIn.Authenticator"
        const val ERR_TIMEOUT = 10002
        const val ERR_VERIFY_NUMBER_NOT_MATCH = 10003
        const val ERR_REQUEST_ID_NOT_MATCH = 10004
        const val ERR_INVALID_FORMAT = 10005
        const val ERR_INVALID_SIGNATURE = 10006
    }
}
