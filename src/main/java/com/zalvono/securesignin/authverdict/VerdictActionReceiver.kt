/*
 * Turns a verdict broadcast into background work. For the com.zalvono.securesignin.VERDICT action
 * it reads the sign-in request, verdict, authenticator id and optional verify number from the
 * intent. It passes them, with the notification id, to VerdictIntentService.enqueueWork. Any other
 * action, a missing request or a missing authenticator id ends with nothing queued.
 */
package com.zalvono.securesignin.authverdict

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.zalvono.securesignin.auth.SignInVerdictHelper
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.core.interfaces.LogInterface

class VerdictActionReceiver : BroadcastReceiver(), LogInterface {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive")

        // This is 0 when the extra is absent.
        val notificationId = intent.getIntExtra("notification_id", 0)
        val action = intent.action

        when (action) {
            "com.zalvono.securesignin.VERDICT" -> {
                val signInRequestVo = when {
                    Build.VERSION.SDK_INT < 33 -> {
                        intent.setExtrasClassLoader(SignInVerdictWebApi.SignInRequestVo::class.java.classLoader)
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra("sign_in_request_vo")
                    }
                    else -> intent.getParcelableExtra(
                        "sign_in_request_vo",
                        SignInVerdictWebApi.SignInRequestVo::class.java
                    )
                } ?: return

                // A missing verdict falls back to VERDICT_UNSET instead of stopping the work.
                val verdict = intent.getIntExtra("verdict", SignInVerdictHelper.VERDICT_UNSET)
                val authenticatorId = intent.getStringExtra("authenticator_id") ?: return
                // hasExtra keeps an absent number as null. The -1 default is returned only if the
                // extra exists but holds no int.
                val verifyNumber = when (intent.hasExtra("verify_number")) {
                    true -> intent.getIntExtra("verify_number", -1)
                    false -> null
                }

                VerdictIntentService.enqueueWork(context, action, notificationId, authenticatorId, signInRequestVo, verdict, verifyNumber)
            }
            else -> // do nothing
                return
        }
    }
}
