/*
 * Shows an incoming sign-in request on a transparent screen and lets SignInVerdictHelper ask the
 * user to approve or deny it. onCreate clears the sign-in request notifications. onResume
 * registers the unlock receiver, may hand off to TransparentWithPassCodeActivity, then reads the
 * request and authenticator id from the intent for showSignInRequest. isApprovingNow is shared by
 * showSignInRequest and the unlock receiver, so an approval held back while the device is locked
 * runs once the user unlocks. Failures from these steps and from the helper end in handleFail,
 * whose error dialog leads back to MainActivity.
 */
package com.zalvono.securesignin.authverdict

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInVerdictHelper
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.screenlock.UnlockReceiver
import com.zalvono.securesignin.sns.SignInRequestNotification
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import java.net.ConnectException

open class TransparentActivity : AuthBaseActivity() {

    companion object {
        const val ACTION_SHOW_REQUEST = "com.zalvono.securesignin.SHOW_REQUEST"
        const val KEY_SIGN_IN_REQUEST_VO = "sign_in_request_vo"
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
    }

    /**
     * Built lazily on first use. Approve, deny and cancel each finish the activity, and failures
     * go to handleFail.
     */
    private val verdictHelper by lazy {
        SignInVerdictHelper().apply {
            setVerdictListener(object : SignInVerdictHelper.VerdictListener {
                override fun onApproveSuccess() {
                    showToast(R.string.auth_msg_approved)
                    finish()
                }

                override fun onDenySuccess() {
                    showToast(R.string.auth_msg_denied)
                    finish()
                }

                override fun onFail(e: Exception) {
                    handleFail(e)
                }

                override fun onCancel() {
                    finish()
                }

                // A null errorString shows nothing and leaves the activity open.
                override fun onAuthenticationFail(errorString: String?) {
                    errorString?.let {
                        showToast(it)
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Stays null until showSignInRequest runs and is true only when a one-tap approval is planned;
     * the receiver treats null the same as false.
     */
    private var isApprovingNow: Boolean? = null

    private val unlockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_USER_PRESENT arrives after the user unlocks, and only then is a planned
            // approval performed.
            if (Intent.ACTION_USER_PRESENT == intent.action) {
                when (isApprovingNow) {
                    true -> verdictHelper.performApproveClick()
                    else -> {} //do nothing
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (PassCodeSettings.getPassCodeEnable()) {
            PassCodeObserver.getInstance().setStartPassCodeForResult(true)
        }

        SignInRequestNotification.clearSignInRequestNotifications()
    }

    override fun onResume() {
        super.onResume()

        // Registration happens on every resume, before the passcode check, so it also happens when
        // the activity redirects.
        UnlockReceiver.register(this, unlockReceiver)

        // A true result means the passcode subclass has already been started and this activity
        // finished, so the intent is not read here.
        if (workaroundForPasscode()) {
            return
        }

        try {
            val signInRequestVo = when {
                // Below API 33 the typed getParcelableExtra is not available, so the extras class
                // loader is set to SignInRequestVo's loader before the untyped call.
                Build.VERSION.SDK_INT < 33 -> {
                    intent.setExtrasClassLoader(SignInVerdictWebApi.SignInRequestVo::class.java.classLoader)
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(KEY_SIGN_IN_REQUEST_VO)
                }
                else -> intent.getParcelableExtra(
                    KEY_SIGN_IN_REQUEST_VO,
                    SignInVerdictWebApi.SignInRequestVo::class.java
                )
            }

            // A missing or empty request, or a missing authenticator id, throws
            // IllegalArgumentException, which handleFail shows as an unknown error.
            if (signInRequestVo == null || signInRequestVo.isEmpty) throw IllegalArgumentException("SignInRequest is empty.")

            val authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID) ?: throw IllegalArgumentException("authenticatorId is empty.")

            showSignInRequest(authenticatorId, signInRequestVo)
        } catch (e: Exception) {
            handleFail(e)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Any exception from unregisterReceiver, such as when the receiver is not registered,
            // is ignored.
            unregisterReceiver(unlockReceiver)
        } catch (e: Exception) {
            //do nothing
        }
    }

    private fun workaroundForPasscode(): Boolean {
        // The redirect needs three things: this is not already the passcode subclass, a passcode
        // is due, and the helper is not asking yet. The copied intent keeps the request extras and
        // starts a cleared task.
        if (this !is TransparentWithPassCodeActivity &&
            PassCodeObserver.getInstance().shouldShowPassCode &&
            !verdictHelper.isAsking) {
            val intent = Intent(intent).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClass(this, TransparentWithPassCodeActivity::class.java)
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    private fun showSignInRequest(
        authenticatorId: String,
        signInRequestVo: SignInVerdictWebApi.SignInRequestVo,
    ) {
        // The request must match a stored auth profile by authenticatorId; with no match, this
        // throws.
        val authModel =
            AuthRepository.dataOrEmpty
                .find { it.authenticatorId == authenticatorId } ?: throw IllegalArgumentException("No available auth profile.")

        // The request goes ahead if the profile has a non-blank url or a verdictable status;
        // otherwise a ConnectException with the connect-failure message reaches handleFail.
        if (authModel.url.isNotBlank() || authModel.status?.isVerdictable() == true) {
            // Example: a notification intent (not ACTION_SHOW_REQUEST) with no verify numbers and
            // passcode off gives true. Verify numbers such as [12, 45] give false, and
            // ACTION_SHOW_REQUEST always gives false.
            isApprovingNow = if (intent.action != ACTION_SHOW_REQUEST) {
                signInRequestVo.verifyNumbers.isNullOrEmpty() && !PassCodeSettings.getPassCodeEnable()
            } else {
                false
            }
            // The last argument is true only when the device is unlocked and approval is planned.
            // While locked it is false, and the unlock receiver calls performApproveClick later.
            verdictHelper.showSignInRequest(this, lifecycleScope, authModel, signInRequestVo, !UnlockReceiver.isDeviceLocked(this) && isApprovingNow == true)
        } else {
            throw ConnectException(getString(R.string.auth_msg_fail_connect_to_url))
        }
    }

    fun handleFail(e: Exception) {
        // Once the activity is finishing or destroyed, a late failure shows no dialog.
        if (isFinishing || isDestroyed) return

        // Every dialog's OK button restarts MainActivity in a fresh task with is_verdict_failed
        // set, then finishes this screen.
        val okListener = DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("is_verdict_failed", true)
            startActivity(intent)
            finish()
        }

        // Web API and C2 errors show their own messages. Network-unreachable errors get a network
        // message and are checked before the IllegalArgumentException case. Remaining errors are
        // recorded to Firebase Analytics and ask the user to try again.
        with(ActivityExt) { when (e) {
            is AppWebApiException -> {
                this@TransparentActivity.showAlertDialog(e.getMessage(this@TransparentActivity), getString(R.string.error), okListener)
            }
            is C2ConnectionManager.C2Exception -> {
                this@TransparentActivity.showAlertDialog(e.getMessage(this@TransparentActivity), getString(R.string.error), okListener)
            }
            else -> {
                if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                    this@TransparentActivity.showAlertDialog(NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this@TransparentActivity, e), getString(R.string.error), okListener)
                } else if (e is IllegalArgumentException) {
                    this@TransparentActivity.showAlertDialog(getString(R.string.error_unknown), listener = okListener)
                } else {
                    // misc exception
                    FirebaseAnalyticsUtil.recordException(e, "Verdict failed by notification")
                    this@TransparentActivity.showAlertDialog(R.string.auth_msg_try_again, R.string.error, okListener)
                }
            }
        } }
    }

    private fun showToast(msgId: Int) {
        showToast(getString(msgId))
    }
}
