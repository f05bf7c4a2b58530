/*
 * Receives sign-in request intents, rebuilds each request from its extras and the stored
 * authenticator data, and hands it to AmfaViewModel to show. onCreate wires observers on the view
 * model's LiveData before handling the launch intent, and onNewIntent handles later intents the
 * same way. The view model's service is bound in onStart and unbound in onStop. The activity
 * finishes when the request completes or when the error dialog is dismissed.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require

class TransparentActivity : AppCompatActivity() {
    companion object {
        const val ACTION_SHOW_REQUEST = "com.zalvono.sylibx.login.amfa.SHOW_REQUEST"
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        const val KEY_SIGN_IN_REQUEST_VO = "sign_in_request_vo"
        const val KEY_NOTIFICATION_ID = "notification_id"
        const val KEY_IS_SILENT = "is_silent"
    }

    private lateinit var amfaViewModel: AmfaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)

        // Pending sign-in request notifications are removed as soon as the activity opens.
        SignInRequestNotification.clearSignInRequestNotifications(this)

        amfaViewModel = ViewModelProvider(this).get(AmfaViewModel::class.java)
        amfaViewModel.amfaRequest.observe(this) {
            if (it == null) {
                return@observe
            }
            amfaViewModel.showSignInRequest(this, it)
        }

        amfaViewModel.isRequestFinished.observe(this) {
            if (it == true) {
                finish()
            }
        }

        amfaViewModel.toastMessage.observe(this) {
            if (it == null) return@observe

            showToast(it)
            // LiveData redelivers its last value to new observers, so the message is cleared after
            // it is shown to keep the toast from repeating.
            amfaViewModel.toastMessage.value = null
        }
        amfaViewModel.exception.observe(this) { e ->
            if (e == null) return@observe
            // Shows the failure dialog; its button callback finishes the activity.
            AmfaViewModel.showVerdictFail(this, e) { _, _ ->  finish() }
        }

        handleSignInRequestIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleSignInRequestIntent(intent)
    }

    /**
     * Returns false when the authenticator id or the request extra is missing or when an exception
     * is thrown, because the early returns inside the inline runCatching leave the whole method.
     * If no stored authenticator matches the id, nothing is shown but the method still returns
     * true.
     */
    private fun handleSignInRequestIntent(intent: Intent?): Boolean {
        val authenticatorId = intent?.getStringExtra(KEY_AUTHENTICATOR_ID) ?: return false
        runCatching {
            val signInRequest: SignInVerdictWebApi.SignInRequestVo? =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(KEY_SIGN_IN_REQUEST_VO)
                } else {
                    intent.getParcelableExtra(
                        KEY_SIGN_IN_REQUEST_VO,
                        SignInVerdictWebApi.SignInRequestVo::class.java
                    )
                } ?: return false

            AmfaRepositry(this).getAmfa(authenticatorId)?.let {
                amfaViewModel.showSignInRequest(
                    activity = this,
                    amfaRequest = AmfaViewModel.AmfaRequest(
                        connectionManager = ConnectionManager(
                            this,
                            it.url.require(),
                            it.account,
                            it.userInputAddress
                        ),
                        amfaModel = it,
                        signInRequestVo = signInRequest ?: return false
                    )
                )
            }
        }
            .onSuccess {
                // Swapping in an empty intent means later getIntent reads, including the
                // authenticator id lookup in onStart, find no extras.
                setIntent(Intent())
                return true
            }
        return false
    }

    override fun onStart() {
        super.onStart()
        // Paired with unbind in onStop so the binding lasts only while the activity is started.
        amfaViewModel.bindService(this, intent.getStringExtra(KEY_AUTHENTICATOR_ID))
    }

    override fun onStop() {
        super.onStop()
        amfaViewModel.unbind(this)
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }
}
