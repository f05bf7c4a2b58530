/*
 * Drives the user's answer to a pending sign-in request: it shows a request dialog, collects
 * approve or deny, may require a biometric prompt first, and sends the verdict to the server on a
 * background coroutine. Request id, auth model, timestamp and verify number live in mutable fields
 * that the public entry points fill before the private sendVerdict reads them. Outcomes reach one
 * VerdictListener on the main thread. The held dialog reference doubles as the "asking" flag and
 * is cleared on success, failure, cancel, close or a biometric error. SignatureData signs a header
 * and payload string with a secret key.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.goterl.lazysodium.exceptions.SodiumException
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.screenlock.UnlockReceiver
import com.zalvono.securesignin.ui.BiometricAuthUtil
import com.zalvono.securesignin.ui.auth.RequestDialog
import com.zalvono.sylibx.login.amfa.AmfaRequestDialog
import com.zalvono.sylibx.login.amfa.AmfaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignInVerdictHelper {
    private var requestId: String? = null
    private var authModel: AuthModel? = null
    private var timestamp: Long? = null
    private var verifyNumber: Int? = null

    private var requestDialog: RequestDialog? = null
    private var verdictListener: VerdictListener? = null

    interface VerdictListener {
        fun onApproveSuccess()
        fun onDenySuccess()
        fun onCancel()
        fun onFail(e: Exception)
        fun onAuthenticationFail(errorString: String? = null)
    }

    /**
     * True while a dialog reference is held; showSignInRequest uses the same check to refuse a
     * second dialog.
     */
    val isAsking: Boolean
        get() = requestDialog != null

    fun setVerdictListener(verdictListener: VerdictListener) {
        this.verdictListener = verdictListener
    }

    /**
     * Sends a verdict without showing a dialog, after storing the request fields that the private
     * overload and the analytics log read; isAmfa is left at its default false.
     */
    fun sendVerdict(
        context: Context,
        action: Int,
        authModel: AuthModel,
        signInRequestVo: SignInVerdictWebApi.SignInRequestVo,
        verifyNumber: Int? = null,
    ): Job {
        requestId = signInRequestVo.requestId
        this.authModel = authModel
        timestamp = signInRequestVo.timestamp
        this.verifyNumber = verifyNumber
        return sendVerdict(context, authModel, action)
    }

    // throws if no request id is set; request failures are reported through onFail
    private fun sendVerdict(context: Context, authModel: AuthModel, action: Int, isAmfa: Boolean = false): Job {
        // Read from the field, so a prior entry point must have set it; the throw happens on the
        // calling thread, before any coroutine starts.
        val requestId = requestId ?: throw IllegalArgumentException("No request id")
        val authenticatorId = authModel.authenticatorId
        val secretKey = authModel.secretKey

        // A fresh scope not bound to any lifecycle; the returned Job is the only handle for
        // cancelling the send.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val authClient = AuthClient.buildAndCheckUrl(context, authModel)
                // access and check API before verdictRequest
                authClient.checkAndQueryAll()
                // Approval is true only for VERDICT_APPROVE, and verifyNumber is read from the
                // field here, so it carries the value set by the last click or call.
                authClient.verdictRequest(authenticatorId, requestId, action == VERDICT_APPROVE, secretKey, verifyNumber)

                withContext(Dispatchers.Main) {
                    requestDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    requestDialog = null

                    when (action) {
                        VERDICT_APPROVE -> verdictListener?.onApproveSuccess()
                        VERDICT_DENY -> verdictListener?.onDenySuccess()
                        else -> throw IllegalArgumentException("Invalid verdict")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A cancelled job surfaces here as a CancellationException, which is caught;
                // ensureActive rethrows it so onFail is skipped for cancelled sends.
                ensureActive()
                withContext(Dispatchers.Main) {
                    try {
                        requestDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        requestDialog = null
                    } catch (ignored: Exception) {
                        // dismissing may fail; ignore and go on
                    }
                    verdictListener?.onFail(e)
                }
            } finally {
                // Runs on success, failure and cancellation alike; a missing timestamp is logged
                // as 0.
                FirebaseAnalyticsUtil.logSignInRequestVerdictEvent(action == VERDICT_APPROVE, isAmfa, timestamp ?: 0L)
            }
        }
    }

    fun showSignInRequest(
        activity: FragmentActivity,
        lifeCycleScope: LifecycleCoroutineScope,
        authModel: AuthModel,
        signInRequestVo: SignInVerdictWebApi.SignInRequestVo? = null,
        isApprovingNow: Boolean = false,
    ) {
        if (requestDialog != null) return
        // Every field is overwritten for the new request, and verifyNumber is reset so an earlier
        // request's number cannot be sent.
        requestId = signInRequestVo?.requestId
        this.authModel = authModel
        timestamp = signInRequestVo?.timestamp
        verifyNumber = null

        val isAmfa = signInRequestVo?.isAmfa == true
        val amfaDialog = RequestDialog(activity, isAmfa, isApprovingNow)
        signInRequestVo?.run {
            amfaDialog.verifyNumbers = verifyNumbers
            amfaDialog.device = device ?: ""
            coordinate?.run {
                // do in IO by coroutines
                lifeCycleScope.launch {
                    withContext(Dispatchers.IO) {
                        val city = try {
                            AmfaViewModel.getCityAsync(amfaDialog.context, latitude, longitude)
                        } catch (e: Exception) {
                            // A failed lookup is recorded and the dialog still receives a city
                            // value instead of the error.
                            FirebaseAnalyticsUtil.recordException(e, "Failed to invoke getFromLocation")
                            ""
                        }
                        withContext(Dispatchers.Main) {
                            amfaDialog.city = city
                        }
                    }
                }
            }
            amfaDialog.time = timestamp
        }
        amfaDialog.setAuthModel(authModel)
        amfaDialog.setRequestVerdictListener(object : AmfaRequestDialog.RequestVerdictListener {
            override fun onApproveClick(verifyNumber: Int?) {
                // Locks the dialog so it cannot be dismissed while the verdict is in flight.
                requestDialog?.setCancelable(false)
                this@SignInVerdictHelper.verifyNumber = verifyNumber // set this for "sendVerdict"

                // AMFA requests and a recently unlocked device go straight to the server;
                // otherwise approval waits for a successful biometric prompt.
                if (isAmfa || UnlockReceiver.isDeviceRecentlyUnlocked(activity)) {
                    sendVerdict(activity, authModel, VERDICT_APPROVE, isAmfa)
                } else {
                    biometricAuth(activity, authModel)
                }
            }

            override fun onDenyClick() {
                requestDialog?.setCancelable(false)
                sendVerdict(activity, authModel, VERDICT_DENY, isAmfa)
            }

            // Cancel notifies the listener, while onClose below only drops the dialog reference.
            override fun onCancel() {
                requestDialog = null
                verdictListener?.onCancel()
            }

            override fun onClose() {
                requestDialog = null
            }
        })

        requestDialog = amfaDialog
        amfaDialog.show()
    }

    /**
     * Does nothing when no dialog is open.
     */
    fun performApproveClick() {
        requestDialog?.performApproveClick()
    }

    private fun biometricAuth(activity: FragmentActivity, authModel: AuthModel) {
        val promptInfo = BiometricAuthUtil.createPromptInfo(
            activity.getString(R.string.auth_request_title),
            activity.getString(R.string.auth_verify_desc),
        )

        // Success sends the approval with isAmfa false, which matches how this path is reached
        // only for non-AMFA requests.
        BiometricAuthUtil.doBiometricPrompt(
            activity, promptInfo,
            { sendVerdict(activity, authModel, VERDICT_APPROVE) },
            { verdictListener?.onAuthenticationFail() },
            { errorCode, errString ->
                verdictListener?.onAuthenticationFail(errString.toString())
                // An error ends the prompt, so the dialog is closed and the helper stops asking.
                requestDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                requestDialog = null
            },
        )
    }

    /**
     * Holds the request fields that go into the signed payload.
     */
    class SignatureData(
        private val requestId: String,
        private val authenticatorId: String,
        private val verifyNumber: Int? = null,
    ) {
        fun getHeader() = SodiumHelper.jsonBase64UrlEncode(SignInVerdictWebApi.HeaderVo())

        fun getPayload() =
            SodiumHelper.jsonBase64UrlEncode(SignInVerdictWebApi.PayloadVo(requestId, authenticatorId, verifyNumber))

        @Throws(SodiumException::class)
        fun generateSignature(secretKey: String): String {
            // The signature covers the encoded header and payload joined by a dot, in that order.
            val input = "${getHeader()}.${getPayload()}"
            return SodiumHelper.generateSignature(input, secretKey)
        }
    }

    /**
     * Action codes for sendVerdict; only APPROVE and DENY lead to a listener callback after a
     * send.
     */
    companion object {
        const val VERDICT_UNSET = 0
        const val VERDICT_APPROVE = 1
        const val VERDICT_DENY = 2
    }
}
