/*
 * Sends an approve or deny verdict for a sign-in request. It builds a base64url JSON header and
 * payload from the request id, the model's authenticator id and an optional verify number, then
 * signs "header.payload" with the model's secret key. It posts these through the web API on an IO
 * coroutine. Once connectionManager.validate accepts the response, the matching listener callback
 * runs on the main thread, and any exception goes to onFail instead.
 */
package com.zalvono.sylibx.login.amfa

import com.goterl.lazysodium.exceptions.SodiumException
import com.zalvono.sylibx.webapi.ConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignInVerdictHelper(private var verdictListener: VerdictListener? = null) {
    companion object {
        /**
         * sendVerdict does not accept VERDICT_UNSET: it, or any value other than approve or deny,
         * ends in onFail with "Invalid verdict".
         */
        const val VERDICT_UNSET = 0
        const val VERDICT_APPROVE = 1
        const val VERDICT_DENY = 2
    }
    interface VerdictListener {
        fun onApproveSuccess()
        fun onDenySuccess()
        fun onCancel()
        fun onFail(exception: Exception)
    }

    fun sendVerdict(
        action: Int,
        connectionManager: ConnectionManager?,
        amfaModel: AmfaHelper.AmfaModel?,
        requestId: String? = null,
        verifyNumber: Int? = null
    ) {
        // A null connection manager returns silently with no callback, while a missing request id
        // or authenticator id throws to the caller rather than reaching onFail.
        if (connectionManager == null) {
            return
        }

        requestId ?: throw IllegalArgumentException("No request id")
        val authenticatorId = amfaModel?.authenticatorId ?: throw IllegalArgumentException("No authenticator id")
        val secretKey = amfaModel.secretKey

        // Each call creates a new scope that is not stored, so this class cannot cancel the
        // launched work.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                val signatureData = SignatureData(requestId, authenticatorId, verifyNumber)
                val header = signatureData.header
                val payload = signatureData.payload
                // The signature covers header and payload encoded again from the same fields that
                // are sent.
                val signature = signatureData.generateSignature(secretKey)

                when (action) {
                    VERDICT_APPROVE -> {
                        val deferred = SignInVerdictWebApi.approveAsync(connectionManager, header, payload, signature)
                        connectionManager.validate(deferred.await())
                    }
                    VERDICT_DENY -> {
                        val deferred = SignInVerdictWebApi.denyAsync(connectionManager, header, payload, signature)
                        connectionManager.validate(deferred.await())
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid verdict")
                    }
                }

                withContext(Dispatchers.Main) {
                    when (action) {
                        VERDICT_APPROVE -> {
                            verdictListener?.onApproveSuccess()
                        }
                        VERDICT_DENY -> {
                            verdictListener?.onDenySuccess()
                        }
                        else -> {
                            throw IllegalArgumentException("Invalid verdict")
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // If the coroutine was cancelled, this rethrows, so onFail is skipped.
                ensureActive()
                withContext(Dispatchers.Main) {
                    verdictListener?.onFail(e)
                }
            }

        }
    }

    /**
     * Only notifies the listener: it sends nothing and does not stop a verdict already in flight.
     */
    fun cancelVerdict() {
        verdictListener?.onCancel()
    }

    private class SignatureData(
        private val requestId: String,
        private val authenticatorId: String,
        private val verifyNumber: Int? = null
    ) {
        val header: String
            get() = SodiumHelper.jsonBase64UrlEncode(SignInVerdictWebApi.HeaderVo())

        val payload: String
            get() = SodiumHelper.jsonBase64UrlEncode(SignInVerdictWebApi.PayloadVo(requestId, authenticatorId, verifyNumber))

        /**
         * A SodiumException thrown here is caught in sendVerdict and passed to onFail.
         */
        @Throws(SodiumException::class)
        fun generateSignature(secretKey: String): String {
            return SodiumHelper.generateSignature("$header.$payload", secretKey)
        }
    }

}
