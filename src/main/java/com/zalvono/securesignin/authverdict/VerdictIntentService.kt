/*
 * Carries out an approve or deny decision on a sign-in request in the background and reports the
 * outcome to the user. enqueueWork packs the request details into an intent and queues it.
 * onHandleWork clears pending sign-in request notifications, then for ACTION_VERDICT starts
 * handleVerdict's IO coroutine and blocks until it ends. That coroutine checks the extras, finds
 * the matching auth profile and sends the verdict through the lazily built helper, which shows a
 * toast on success. Failures end in handleFail, which shows a local notification.
 */
package com.zalvono.securesignin.authverdict

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast

import androidx.core.app.JobIntentService

import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInVerdictHelper
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.sns.NotificationHelper
import com.zalvono.securesignin.sns.SignInRequestNotification

import java.net.ConnectException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

class VerdictIntentService : JobIntentService(), LogInterface {
    companion object {
        const val ACTION_VERDICT = "com.zalvono.securesignin.VERDICT"
        const val KEY_VERDICT = "verdict"
        const val KEY_NOTIFICATION_ID = "notification_id"
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        const val KEY_SIGN_IN_REQUEST_VO = "sign_in_request_vo"
        const val KEY_VERIFY_NUMBER = "verify_number"

        /**
         * Unique job ID for this service.
         */
        private const val JOB_ID = 8000

        /**
         * The intent action is set to receiverAction, but onHandleWork acts only on
         * ACTION_VERDICT, so any other action just clears notifications. The verify number extra
         * is added only when it is non-null, which lets handleVerdict tell it apart from an absent
         * one.
         */
        fun enqueueWork(context: Context, receiverAction: String, notificationId: Int, authenticatorId: String, signInRequestVo: SignInVerdictWebApi.SignInRequestVo, verdict: Int, verifyNumber: Int? = null) {
            val intent = Intent(context, VerdictIntentService::class.java)
            intent.action = receiverAction
            intent.putExtra(KEY_NOTIFICATION_ID, notificationId)
            intent.putExtra(KEY_AUTHENTICATOR_ID, authenticatorId)
            intent.putExtra(KEY_SIGN_IN_REQUEST_VO, signInRequestVo)
            intent.putExtra(KEY_VERDICT, verdict)
            verifyNumber?.let { intent.putExtra(KEY_VERIFY_NUMBER, it) }
            enqueueWork(
                context,
                VerdictIntentService::class.java,
                JOB_ID,
                intent
            )
        }
    }

    private fun handleVerdict(intent: Intent) {
        // Cancels a verdict coroutine still held from an earlier call before the reference is
        // replaced.
        verdictJob?.cancel()

        verdictJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // Below API 33 the typed getParcelableExtra overload does not exist, so the extras
                // class loader is set first to let the request object be unparcelled.
                val signInRequestVo: SignInVerdictWebApi.SignInRequestVo? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    intent.setExtrasClassLoader(SignInVerdictWebApi.SignInRequestVo::class.java.classLoader)
                    intent.getParcelableExtra<SignInVerdictWebApi.SignInRequestVo>(KEY_SIGN_IN_REQUEST_VO)
                } else {
                    intent.getParcelableExtra(KEY_SIGN_IN_REQUEST_VO, SignInVerdictWebApi.SignInRequestVo::class.java)
                }

                if (signInRequestVo == null) {
                    throw IllegalArgumentException("signInRequestVo is null.")
                }

                val authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID)
                if (authenticatorId.isNullOrBlank()) {
                    throw IllegalArgumentException("authenticator id is null.")
                }

                // VERDICT_UNSET is both the default and the rejected value, so a missing verdict
                // extra fails here.
                val verdict = intent.getIntExtra(KEY_VERDICT, SignInVerdictHelper.VERDICT_UNSET)
                if (verdict == SignInVerdictHelper.VERDICT_UNSET) {
                    throw IllegalArgumentException("Verdict is unset.")
                }

                // hasExtra keeps an absent number as null; the -1 default is only a fallback when
                // the key exists but holds no int.
                val verifyNumber = if (intent.hasExtra(KEY_VERIFY_NUMBER)) {
                    intent.getIntExtra(KEY_VERIFY_NUMBER, -1)
                } else {
                    null
                }

                // Stops before any profile lookup or sending if the job was cancelled while the
                // extras were read.
                ensureActive()
                doVerdictWork(verdict, authenticatorId, signInRequestVo, verifyNumber)
            } catch (e: Exception) {
                // Rethrows cancellation so the coroutine ends as cancelled instead of posting a
                // failure notification.
                if (e is CancellationException) throw e
                handleFail(e)
            }
        }
    }

    /**
     * Shared between handleVerdict, which replaces it, and onHandleWork, which joins it.
     */
    private var verdictJob: Job? = null

    override fun onHandleWork(intent: Intent) {
        Log.d(TAG, "onHandleIntent(): $intent")
        SignInRequestNotification.clearSignInRequestNotifications()
        when (intent.action) {
            ACTION_VERDICT -> {
                handleVerdict(intent)
                // Without this wait onHandleWork would return at once, and the work would count as
                // finished while the verdict is still being sent.
                runBlocking { verdictJob?.join() }
            }
        }
    }

    /**
     * Built on first use. Its listener shows toasts for approve and deny success, passes general
     * failures to handleFail, and shows authentication failure text only when it is non-null.
     * Cancel does nothing.
     */
    private val verdictHelper: SignInVerdictHelper by lazy {
        SignInVerdictHelper().apply {
            setVerdictListener(object : SignInVerdictHelper.VerdictListener {
                override fun onApproveSuccess() {
                    showToast(R.string.auth_msg_approved)
                }

                override fun onDenySuccess() {
                    showToast(R.string.auth_msg_denied)
                }

                override fun onFail(e: Exception) {
                    handleFail(e)
                }

                override fun onAuthenticationFail(errorString: String?) {
                    errorString?.let { showToast(it) }
                }

                override fun onCancel() {

                }

            })
        }
    }

    /**
     * Throws if no profile matches the id. A ConnectException is raised only when the url is blank
     * and the status is missing or not verdictable, so either a url or a verdictable status is
     * enough to go on. The method suspends until the helper's returned job completes.
     */
    @Throws(ConnectException::class)
    internal suspend fun doVerdictWork(verdict: Int, authenticatorId: String, signInRequestVo: SignInVerdictWebApi.SignInRequestVo, verifyNumber: Int? = null) {
        val authModel = AuthRepository.dataOrThrow.find { it.authenticatorId == authenticatorId }
        if (authModel == null) {
            throw IllegalArgumentException("No available auth profile.")
        }
        if (authModel.url.isBlank() && authModel.status?.isVerdictable() != true) {
            throw ConnectException(getString(R.string.auth_msg_fail_connect_to_url))
        }
        // Gives a pending cancellation a chance to take effect before the verdict is sent.
        yield()
        verdictHelper.sendVerdict(this, verdict, authModel, signInRequestVo, verifyNumber).join()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    fun showToast(msgId: Int) {
        showToast(getString(msgId))
    }

    private fun showLocalNotification(msg: String) {
        NotificationHelper.sendLocalNotification(this, msg)
    }

    private fun showLocalNotification(msgId: Int) {
        showLocalNotification(getString(msgId))
    }

    /**
     * Web API and C2 exceptions supply their own message text. Unreachable-network errors get a
     * network message. Anything else is recorded to analytics and followed by a generic try-again
     * notification.
     */
    internal fun handleFail(e: Exception) {
        when (e) {
            is AppWebApiException -> {
                showLocalNotification(e.getMessage(this))
            }
            is C2ConnectionManager.C2Exception -> {
                showLocalNotification(e.getMessage(this))
            }
            else -> {
                if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                    showLocalNotification(NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this@VerdictIntentService, e))
                } else {
                    FirebaseAnalyticsUtil.recordException(e, "Verdict failed by notification action")
                    showLocalNotification(R.string.auth_msg_try_again)
                }
            }
        }
    }
}
