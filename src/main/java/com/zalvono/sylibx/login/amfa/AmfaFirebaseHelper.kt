/*
 * Reports an approve or deny verdict on an AMFA request as the amfa_request_verdict event with an
 * action parameter, through the logging callback held by AmfaHelper.
 */
package com.zalvono.sylibx.login.amfa

import android.os.Bundle

object AmfaFirebaseHelper {
    private const val EVENT_AMFA_REQUEST_VERDICT = "amfa_request_verdict"
    private const val KEY_ACTION = "action"
    private const val ACTION_APPROVE = "approve"
    private const val ACTION_DENY = "deny"

    internal fun logAMFAEvent(isApprove: Boolean) {
        // When no callback is set, nothing is logged.
        AmfaHelper.logEventFunc?.let { log ->
            val bundle = Bundle().apply {
                putString(KEY_ACTION, if (isApprove) ACTION_APPROVE else ACTION_DENY)
            }
            log(EVENT_AMFA_REQUEST_VERDICT, bundle)
        }
    }
}
