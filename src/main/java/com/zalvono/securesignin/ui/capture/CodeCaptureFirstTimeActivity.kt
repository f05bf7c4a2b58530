/*
 * Shows an intro screen before code capture whose button asks for the camera permission, and only
 * after a grant hands off to CodeCaptureManager.startCapture with the same "from" extra this
 * screen was opened with. A refusal instead shows a dialog that can open the app's system settings
 * page. The "from" extra also decides which of the two manual-entry links is hidden. Results
 * coming back from screens started here are relayed to the caller with setResult before this
 * screen closes.
 */
package com.zalvono.securesignin.ui.capture

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.databinding.ActivityCodeCaptureFirstTimeBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.otp.OtpAddViewModel

class CodeCaptureFirstTimeActivity: AuthBaseActivity() {

    private lateinit var binding: ActivityCodeCaptureFirstTimeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_code_capture_first_time)

        // toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        InsetUtil.addInsetsPadding(binding.layout)

        // set click listeners
        binding.viewCodeCaptureLayout.run {
            button.visibility = View.VISIBLE
            orText.visibility = View.GONE
            button.setOnClickListener {
                requestCameraPermission()
            }

            addSignIn.setOnClickListener {
                MainActivity.startAccountTypeActivity(this@CodeCaptureFirstTimeActivity)
            }

            addOtp.setOnClickListener {
                MainActivity.startOtpAddActivity(this@CodeCaptureFirstTimeActivity)
            }

            // A missing "from" extra defaults to FROM_TOOLBAR, which matches neither branch, so
            // both links stay visible; FROM_OTP hides the sign-in link and FROM_AUTH hides the OTP
            // link.
            when (intent.getIntExtra("from", CodeCaptureActivity.FROM_TOOLBAR)) {
                CodeCaptureActivity.FROM_OTP -> {
                    addSignIn.visibility = View.GONE
                }
                CodeCaptureActivity.FROM_AUTH -> {
                    addOtp.visibility = View.GONE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matching is on resultCode alone, so results from any screen started here, whether the
        // OTP add flow or the capture flow, are handled alike and forwarded unchanged; a code not
        // listed falls through and this screen stays open.
        when(resultCode) {
            // pass the capture result back and close
            OtpAddViewModel.RESULT_OTP_ADDED, OtpAddViewModel.RESULT_OTP_DUPLICATED, OtpAddViewModel.RESULT_OTP_UPDATED,
            CodeCaptureActivity.RESULT_OTP_ADDED, CodeCaptureActivity.RESULT_AUTH_ADDED, CodeCaptureActivity.RESULT_OTP_DUPLICATED, CodeCaptureActivity.RESULT_OTP_UPDATED, CodeCaptureActivity.RESULT_AUTH_UPDATED -> {
                setResult(resultCode)
                finish()
            }
            // close without passing a result
            CodeCaptureActivity.RESULT_CAPTURE_CANCELED -> {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button shows the close icon set in onCreate, so it closes the screen, and the
        // item is still passed on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_PERMISSION_CODE -> {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated the same as a denial.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The same "from" extra read in onCreate is passed on, so the capture screen
                    // knows where the flow started.
                    val from = intent.getIntExtra("from", CodeCaptureActivity.FROM_TOOLBAR)
                    CodeCaptureManager.startCapture(this, from)
                } else {
                    showNoPermissionDialog()
                }

            }
        }
    }

    private fun showNoPermissionDialog() {
        // The dialog cannot be dismissed by tapping outside, so the user must pick OK, which opens
        // this app's details page in system settings, or Cancel, which does nothing; nothing here
        // rechecks the permission afterwards, so the button has to be tapped again.
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.capture_camera_permission_disallowed_title)
                .setMessage(R.string.capture_camera_permission_disallowed_desc)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok) { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // Inside apply, "this" is the settings Intent, so startActivity launches
                        // it once its data URI is set.
                        Uri.fromParts("package", packageName, null)?.let {
                            data = it
                            startActivity(this)
                        }
                    }
                }
                .setNegativeButton(R.string.common_cancel) { dialog, which ->

                }
                .create()
                .apply {
                    show()
                }
    }

    private fun requestCameraPermission() {
        // The user's answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CODE;
        // if the permission is already held, Android reports it granted without showing a prompt.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CODE)
    }

    companion object {
        const val REQUEST_PERMISSION_CODE = 12304
    }
}
