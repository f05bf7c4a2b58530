/*
 * Launches the QR scanner and customises how its capture screen ends. startCapture checks, in
 * order, that the device has a secure screen lock and that camera permission is granted, and only
 * then starts the scanner limited to QR codes. Each path forwards the from value so the next
 * screen knows where the capture began. The CaptureManager subclass reports framework failures as
 * RESULT_NO_PERMISSION instead of through the library's own handling.
 */
package com.zalvono.securesignin.capture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.securesignin.ui.capture.CodeCaptureFirstTimeActivity

class CodeCaptureManager(private val activity: Activity, barcodeView: DecoratedBarcodeView) :
    CaptureManager(activity, barcodeView) {

    override fun displayFrameworkBugMessageAndExit(message: String?) {
        // Skips setting a result when the activity is already finishing, so an earlier result is
        // not overwritten.
        if (activity.isFinishing) {
            return
        }
        activity.setResult(RESULT_NO_PERMISSION)
        activity.finish()
    }

    fun finishCapture(resultCode: Int) {
        val intent = Intent(Intents.Scan.ACTION)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        // The result pairs the caller's code with an intent carrying the scanner's scan action,
        // then the library's closeAndFinish ends the screen.
        activity.setResult(resultCode, intent)
        closeAndFinish()
    }

    companion object {
        private const val TAG = "javaClass"
        const val RESULT_NO_PERMISSION = 1

        fun startCaptureFromAuth(activity: Activity) {
            startCapture(activity, CodeCaptureActivity.FROM_AUTH)
        }

        fun startCaptureFromOTP(activity: Activity) {
            startCapture(activity, CodeCaptureActivity.FROM_OTP)
        }

        fun startCapture(activity: Activity, from: Int? = CodeCaptureActivity.FROM_TOOLBAR) {
            if (!ScreenLockUtil.isDeviceSecure(activity)) {
                MainActivity.startScreenLockRequiredActivity(activity, true, from)
                return
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(activity, CodeCaptureFirstTimeActivity::class.java)
                intent.putExtra("from", from)
                // Uses the scanner's request code so the caller receives this screen's result
                // under the same request code as a scan.
                activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE)
                return
            }

            val integrator = IntentIntegrator(activity)
            integrator.setCaptureActivity(CodeCaptureActivity::class.java)
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            integrator.setPrompt("")
            // Orientation is locked only when the is_sw600dp dimension resolves to zero.
            integrator.setOrientationLocked(
                activity.resources.getDimension(R.dimen.is_sw600dp) == 0f)
            integrator.setBeepEnabled(true)
            integrator.addExtra("from", from)
            integrator.initiateScan()
        }
    }
}
