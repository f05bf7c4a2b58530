/*
 * Extends the input dialog so it can be filled from a saved OTP profile. createDialog adds a
 * neutral button only when OtpRepository has stored data. onResume then gives that button a
 * handler that opens OtpPickActivity in pick mode, and onActivityResult writes the returned code
 * into the input field.
 */
package com.zalvono.securesignin.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zalvono.securesignin.R
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.otp.OtpFragment
import com.zalvono.securesignin.ui.otp.OtpPickActivity

class InputOtpDialogFragment : InputDialogFragment() {

    override fun createDialog(builder: AlertDialog.Builder): AlertDialog {
        context?.let {
            if (OtpRepository.loadData(it).isNotEmpty()) {
                // The builder listener is a placeholder; the button still has to be declared here
                // so that it exists.
                builder.setNeutralButton(R.string.otp_select_profile) { _, _ ->
                    // Do nothing since this will be overridden in onResume
                }
            }
        }
        return super.createDialog(builder)
    }

    override fun onResume() {
        super.onResume()

        val alertDialog = this.dialog as AlertDialog?
        alertDialog?.apply {
            // The listener is set on the button itself rather than through the builder, so a click
            // opens the picker without dismissing the dialog.
            this.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                Intent(activity, OtpPickActivity::class.java).apply {
                    putExtra("otp_mode", "pick")
                    startActivityForResult(this, OtpFragment.REQUEST_CODE_PICK)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            OtpFragment.REQUEST_CODE_PICK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing result or extra becomes an empty string, which clears the input.
                    val otpCode = data?.getStringExtra("otp_ode") ?: ""
                    input.setText(otpCode)
                }
            }
        }
    }
}
