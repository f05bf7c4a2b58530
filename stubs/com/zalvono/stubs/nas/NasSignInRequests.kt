// Stand-in for the NAS side of sign-in requests, added to a NasServer through addApi:
// SYNO.SecureSignIn.Authenticator.Verdict get / approve / deny, SYNO.Core.Notification.Push.AuthToken
// get, SYNO.Core.PersonalNotification.Mobile pair and the "update" method of
// SYNO.SecureSignIn.Authenticator. A test starts a sign-in with startSignIn(); the pending request is
// answered by get, and approve / deny check the Ed25519 signature of "<header>.<payload>" against the
// public key the app registered for the authenticator (addAuthenticator). With a push server given,
// startSignIn also pushes the request, sealed with crypto_box_seal to the authenticator's key, to the
// devices paired under this NAS's register token; pushAbnormalLogin pushes an abnormal sign-in the
// same way. The server keeps no sessions: get answers the oldest pending request. All state is in
// memory.
package com.zalvono.stubs.nas

import com.goterl.lazysodium.SodiumAndroid
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvono.stubs.nas.NasServer.ApiError
import com.zalvono.stubs.nas.NasServer.Handler
import com.zalvono.stubs.sns.SnsServer
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NasSignInRequests(private val nas: NasServer, private val sns: SnsServer? = null) {

    /** A sign-in waiting for the phone; rightNumber is null when no numbers are shown. */
    class Request(val requestId: String, val authenticatorId: String, val verifyNumbers: List<Int>?, val rightNumber: Int?)

    /** A verdict the server accepted. */
    class Verdict(val requestId: String, val approved: Boolean, val verifyNumber: Int?)

    /** Public keys (URL-safe base64 Ed25519) by authenticator id. */
    val publicKeys = ConcurrentHashMap<String, String>()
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
            "get" to Handler { getRequest() },
            "approve" to Handler { verdict(it, true) },
            "deny" to Handler { verdict(it, false) }
        ))
        nas.addApi("SYNO.Core.Notification.Push.AuthToken", "entry.cgi", 1, 1, mapOf(
            "get" to Handler { mapOf("register_token" to registerToken, "oauth_id" to oauthId) }
        ))
        nas.addApi("SYNO.Core.PersonalNotification.Mobile", "entry.cgi", 1, 1, mapOf(
            "pair" to Handler { personalPairings.add(fields(it)); null }
        ))
        // The login stand-in may hold other methods of this API: the update method is added to them.
        val existing = nas.apis[AUTHENTICATOR]
        nas.addApi(AUTHENTICATOR, existing?.path ?: "entry.cgi", existing?.minVersion ?: 1, existing?.maxVersion ?: 1,
            (existing?.methods ?: emptyMap()) + ("update" to Handler { update(it) }))
    }

    fun addAuthenticator(authenticatorId: String, publicKey: String) {
        publicKeys[authenticatorId] = publicKey
    }

    /** Starts a sign-in for [authenticatorId]; with [withNumbers] the phone must pick the right one of three. */
    fun startSignIn(authenticatorId: String, withNumbers: Boolean = false): Request {
        val numbers = if (withNumbers) (10..99).shuffled().take(3) else null
        val request = Request(UUID.randomUUID().toString(), authenticatorId, numbers, numbers?.random())
        pending.add(request)
        sns?.let { pushRequest(it, request) }
        return request
    }

    /** The request as the Verdict API sends it. */
    fun requestJson(request: Request): JsonObject = JsonObject().apply {
        addProperty("request_id", request.requestId)
        addProperty("application", "DSM")
        addProperty("device", "Firefox on Linux")
        addProperty("ip", "192.0.2.7")
        addProperty("is_unknown_device", false)
        addProperty("timestamp", System.currentTimeMillis() / 1000)
        request.verifyNumbers?.let { add("verify_numbers", Gson().toJsonTree(it)) }
    }

    private fun getRequest(): Any? = pending.firstOrNull()?.let { requestJson(it) }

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
        val publicKey = publicKeys[authenticatorId] ?: throw ApiError(ERR_INVALID_SIGNATURE)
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

    private fun update(call: NasServer.ApiRequest): Any? {
        val fields = fields(call)
        if (!publicKeys.containsKey(fields["authenticator_id"])) throw ApiError(ERR_NO_REQUIRED_PARAM)
        updates.add(fields)
        return null
    }

    private fun fields(call: NasServer.ApiRequest): Map<String, String> =
        call.params.keys.associateWith { call.string(it) ?: "" }

    /** The push message of J3: the request sealed to the Curve25519 form of the authenticator's key. */
    private fun pushRequest(sns: SnsServer, request: Request) =
        push(sns, "auth_request", request.authenticatorId, requestJson(request), "A sign-in request is waiting for your approval.")

    /**
     * Pushes an abnormal sign-in of [account] (J8) to the devices paired with this NAS; with
     * [loggedIn] false the attempt did not get in.
     */
    fun pushAbnormalLogin(authenticatorId: String, account: String, loggedIn: Boolean) {
        val detail = JsonObject().apply {
            addProperty("account", account)
            addProperty("time", System.currentTimeMillis() / 1000)
            addProperty("src_ip", "198.51.100.9")
            addProperty("browser", "Firefox")
            addProperty("os", "Linux")
            addProperty("country", "Elsewhere")
            addProperty("hostname", "nas")
            addProperty("is_logined", loggedIn)
            addProperty("password_unavailable", false)
            addProperty("is_sa", false)
        }
        push(sns ?: return, "abnormal_login", authenticatorId, detail, "An unusual sign-in to $account was noticed.")
    }

    private fun push(sns: SnsServer, type: String, authenticatorId: String, content: JsonObject, text: String) {
        val publicKey = publicKeys[authenticatorId] ?: return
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
        const val ERR_NO_REQUIRED_PARAM = 114
        const val ERR_TIMEOUT = 10002
        const val ERR_VERIFY_NUMBER_NOT_MATCH = 10003
        const val ERR_REQUEST_ID_NOT_MATCH = 10004
        const val ERR_INVALID_FORMAT = 10005
        const val ERR_INVALID_SIGNATURE = 10006
    }
}
