package com.zalvono.sylibx.sycertificatemanager.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateUntrustedException
import java.text.DateFormat

/**
 * Asks the user whether to trust a server certificate that could not be verified.
 */
abstract class AbstractCertificateUtil {

    interface CallBack {
        /** The user trusted the certificate; it is stored, so the call can be made again. */
        fun trust()

        fun unTrust()
    }

    /**
     * Shows the trust prompt for the certificate that [e] (or one of its causes) carries. An error
     * without a certificate only tells that the server could not be verified.
     */
    fun handleCertificateError(e: Exception, activity: Activity, callBack: CallBack, manageActivity: Class<out Activity>) {
        var cause: Throwable? = e
        while (cause != null && cause !is CertificateUntrustedException) cause = cause.cause
        if (cause is CertificateUntrustedException) {
            showTrustDialog(cause.certificateItem, cause is CertificateHostNotMatchException, callBack, activity, manageActivity)
        } else {
            AlertDialog.Builder(activity)
                .setTitle(R.string.sycert_untrusted_title)
                .setMessage(R.string.sycert_unverified_message)
                .setPositiveButton(R.string.sycert_close) { _, _ -> callBack.unTrust() }
                .setOnCancelListener { callBack.unTrust() }
                .show()
        }
    }

    /**
     * Shows the trust prompt for a certificate met before, such as the one an account last saw.
     */
    fun handleCertificateError(item: CertificateItem, callBack: CallBack, activity: Activity, manageActivity: Class<out Activity>) {
        showTrustDialog(item, false, callBack, activity, manageActivity)
    }

    private fun showTrustDialog(item: CertificateItem, hostNotMatch: Boolean, callBack: CallBack, activity: Activity, manageActivity: Class<out Activity>) {
        CertificateStorageManager.init(activity)
        val message = activity.getString(
            if (hostNotMatch) R.string.sycert_host_not_match_message else R.string.sycert_untrusted_message, item.address
        ) + "\n\n" + describe(activity, item)
        AlertDialog.Builder(activity)
            .setTitle(R.string.sycert_untrusted_title)
            .setMessage(message)
            .setPositiveButton(R.string.sycert_trust) { _, _ ->
                CertificateStorageManager.trust(item)
                callBack.trust()
            }
            .setNegativeButton(R.string.sycert_not_trust) { _, _ -> callBack.unTrust() }
            .setNeutralButton(R.string.sycert_manage) { _, _ ->
                callBack.unTrust()
                activity.startActivity(Intent(activity, manageActivity))
            }
            .setOnCancelListener { callBack.unTrust() }
            .show()
    }

    /** The subject, issuer, end of validity and fingerprint of the certificate, one a line. */
    fun describe(context: Context, item: CertificateItem): String = context.getString(
        R.string.sycert_detail, item.subject, item.issuer,
        DateFormat.getDateInstance().format(item.certificate.notAfter), item.fingerprint
    )
}
