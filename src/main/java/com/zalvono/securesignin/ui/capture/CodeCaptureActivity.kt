/*
 * Scans QR codes with a continuously decoding camera view and turns each one into either a
 * one-time-password profile or a sign-in account profile. The barcode callback drops repeats,
 * pauses the scanner and tries OtpCodeParser first, then AccountCodeParser. Account codes start an
 * asynchronous login through one of two view models, whose LiveData results, exceptions and cancel
 * flags are observed in onCreate. Success ends the screen through capture.finishCapture with a
 * result code. Failures show a dialog or snackbar and, in most branches, resume the scanner so
 * another code can be read.
 */
package com.zalvono.securesignin.ui.capture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.c2identity.C2LoginViewModel
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.capture.CodeParser
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivityCodeCaptureBinding
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LoadingDialogFragment
import com.zalvono.securesignin.ui.auth.AppLoginViewModel
import com.zalvono.securesignin.ui.auth.SignInCancelInterface
import com.zalvono.securesignin.ui.otp.OtpAddViewModel
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.syhttp3.relay.RelayException
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Job

/**
 * Implements SignInCancelInterface so the loading dialog and the back key can stop an in-flight
 * login through cancelLogin.
 */
class CodeCaptureActivity: AuthBaseActivity(), SignInCancelInterface {
    /**
     * Handles non-C2 account codes; its resultCode, loginException and isLoginCancel LiveData
     * decide how each login ends on this screen.
     */
    private val viewModel: AppLoginViewModel by viewModels { AppLoginViewModel.Factory(application) }
    private val c2LoginViewModel: C2LoginViewModel by viewModels()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Service of the latest non-C2 login, used only to tag analytics exception reports; it stays
     * null until a non-C2 login has started.
     */
    private var serviceForLog: AuthService? = null
    /**
     * Coroutine of the current login; cancelLogin checks isActive, so a finished job is not
     * treated as cancellable.
     */
    override var loginJob: Job? = null

    private lateinit var binding: ActivityCodeCaptureBinding
    private lateinit var capture: CodeCaptureManager
    private lateinit var barcodeView: DecoratedBarcodeView
    /**
     * Text of the most recent accepted scan, used to drop repeats until resetLastTextTask clears
     * it.
     */
    private var lastText: String? = null
    /**
     * Kept so that a certificate trust decision in onFail can replay the same scan.
     */
    private var lastResult: BarcodeResult? = null
    private val resetLastTextTask: Runnable = Runnable { lastText = null }
    private val callback: BarcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            // A null text, or the same text as the last accepted scan, is ignored, so a code held
            // in front of the camera is handled once and not on every decoded frame.
            if (result.text == null || result.text == lastText) {
                // Prevent duplicate scans
                return
            }
            val data = result.text
            lastResult = result
            lastText = data
            // Keep the lastText for 3 seconds
            handler.removeCallbacks(resetLastTextTask)
            handler.postDelayed(resetLastTextTask, 3000L)

            // Case-insensitive prefix match for the download link; such a code only gets an error
            // dialog, whose button resumes scanning.
            val isDownloadQRCode = data.startsWith("https://signin-app.example/download", true)
            if (isDownloadQRCode) {
                barcodeView.pause()
                beepManager.playBeepSoundAndVibrate()
                showErrorDialog(null, R.string.capture_msg_qr_code_for_install)
                return
            }
            var otpData: OtpData? = null
            // OTP parsing is tried first; NOT_OTP_SCHEME means the text is simply not an OTP code,
            // so it falls through with otpData null to the account-code branch, while any other
            // parse error shows a message and stops.
            try {
                otpData = OtpCodeParser(data).result
            } catch (e: CodeParser.InvalidCodeException) {
                if (e.codeError != CodeParser.CodeError.NOT_OTP_SCHEME) {
                    e.printStackTrace()
                    showSnackBar(getString(CodeParser.getStringRes(e.codeError)))
                    return
                }
            } catch (e: Exception) {
                // The scanner is not paused here, so decoding continues behind the snackbar.
                showSnackBar(e.toString())
                return
            }
            if (otpData != null) {
                barcodeView.pause()
                beepManager.playBeepSoundAndVibrate()
                // The limit is checked after the pause and vibration; the error dialog's button
                // resumes the scanner.
                if (OtpRepository.size >= Constant.OTP_PROFILE_MAX_NUM) {
                    FirebaseAnalyticsUtil.logOtpTooMany()
                    showErrorDialog(
                        R.string.otp_add_error_exceed_max_title,
                        R.string.otp_add_error_exceed_max,
                    )
                } else {
                    // handle otp
                    addOtpProfile(otpData)
                }
            } else {
                // account code
                try {
                    // The constructor throws for invalid or unsupported codes, so the pause and
                    // vibration below run only for codes it accepts.
                    val authParser = AccountCodeParser(data)
                    barcodeView.pause()
                    beepManager.playBeepSoundAndVibrate()

                    // The account limit is checked before any network work or loading dialog
                    // starts.
                    if (AuthRepository.size >= Constant.AUTH_PROFILE_MAX_NUM) {
                        FirebaseAnalyticsUtil.logAuthTooMany()
                        showErrorDialog(
                            R.string.auth_add_error_exceed_max_title,
                            R.string.auth_add_error_exceed_max,
                        )
                        return
                    }

                    // C2 codes go through c2LoginViewModel; all others need the parsed LoginData
                    // and must pass the private-address check.
                    if (authParser.isC2Identity) {
                        addC2AuthProfile(authParser)
                    } else {
                        val loginData = authParser.result!!
                        // Private-IP addresses are refused before any login starts; the dialog
                        // resumes scanning when dismissed.
                        if (AddressUtil.isPrivateIp(loginData.userInputAddress)) {
                            showErrorDialog(
                                R.string.error,
                                R.string.sign_in_error_private_ip,
                            )
                            return
                        }

                        addAuthProfile(authParser, loginData)
                    }
                } catch (e: AccountCodeParser.NeedUpdateDSMException) {
                    barcodeView.pause()
                    showErrorDialog(
                        R.string.error_dsm_version_needs_update_title,
                        R.string.error_dsm_version_needs_update,
                    )
                } catch (e: AccountCodeParser.ServiceNotSupportedException) {
                    barcodeView.pause()
                    showAppUpdate()
                } catch (e: AccountCodeParser.NeedUpdateAppForDSMException) {
                    barcodeView.pause()
                    showAppUpdate()
                } catch (e: AccountCodeParser.NeedUpdateAppForSAException) {
                    barcodeView.pause()
                    showAppUpdate(true)
                } catch (e: AccountCodeParser.NeedUpdateAppForC2Exception) {
                    barcodeView.pause()
                    showAppUpdate(true)
                } catch (e: CodeParser.InvalidCodeException) {
                    e.printStackTrace()
                    showSnackBar(getString(CodeParser.getStringRes(e.codeError)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissLoadingDialog()
                    barcodeView.resume()
                    showSnackBar(e.toString())
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
    }
    private var loadingDialog: LoadingDialogFragment? = null
    private lateinit var beepManager: BeepManager

    /**
     * Stores the OTP synchronously and maps the repository outcome to this screen's result code.
     */
    private fun addOtpProfile(otpData: OtpData) {
        FirebaseAnalyticsUtil.logOtpAddEvent(true, otpData.issuer)

        val resultCode =
            when (OtpRepository.addOtp(this, otpData)) {
                OtpRepository.RESULT_ADDED -> RESULT_OTP_ADDED
                OtpRepository.RESULT_UPDATED -> RESULT_OTP_UPDATED
                OtpRepository.RESULT_DUPLICATED -> RESULT_OTP_DUPLICATED
                else -> error("Unknown addOtp result")
            }
        // Posted to the main handler so the screen finishes after the scan callback returns;
        // onDestroy drops any post that has not run yet.
        handler.post { capture.finishCapture(resultCode) }
    }

    /**
     * Starts a code-based login in viewModel, whose result arrives later through the observers in
     * onCreate. Falls back to DSM when the service string is not recognised.
     */
    private fun addAuthProfile(authParser: AccountCodeParser, loginData: LoginData) {
        val service = AuthService.from(authParser.service) ?: AuthService.DSM
        serviceForLog = service
        showLoadingDialog(loginData.userInputAddress)
        loginJob = viewModel.loginByCodeAuth(
            loginData,
            authParser.verifier,
            authParser.code,
            authParser.rs,
            service,
            authParser.id,
        )
    }

    /**
     * Same flow as addAuthProfile but through c2LoginViewModel, with the unified URL shown in the
     * loading dialog.
     */
    private fun addC2AuthProfile(authParser: AccountCodeParser) {
        AuthService.from(authParser.service)
        showLoadingDialog(AddressUtil.unifyAddress(authParser.url))
        loginJob = c2LoginViewModel.loginByCode(
            authParser.url,
            authParser.id,
            authParser.code,
            authParser.account,
            authParser.c2Tenant,
            authParser.c2Reset,
        )
    }

    /**
     * Shared cleanup after a cancelled login: hide the dialog and restart decoding.
     */
    private fun onLoginCancel() {
        dismissLoadingDialog()
        barcodeView.resume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(ActivityExt) { checkAllowScreenCapture() }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_code_capture)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        InsetUtil.updateInsetsPaddingHorizontally(binding.zxingBarcodeScanner)
        barcodeView = binding.zxingBarcodeScanner
        beepManager = BeepManager(this)
        beepManager.isBeepEnabled = false
        // Only positive codes end the screen; null or non-positive values leave the scanner open.
        // The repository is notified before finishCapture runs.
        viewModel.resultCode.observe(this) { resultCode ->
            resultCode ?: return@observe
            if (resultCode > 0) {
                handler.post {
                    AuthRepository.notifyDataUpdated()
                    capture.finishCapture(resultCode)
                }
            }
        }
        viewModel.loginException.observe(this) { event ->
            event ?: return@observe
            onFail(event.exception, event.loginData)
        }

        // The flag is reset to false after handling, so a later delivery of the same LiveData
        // value does not cancel again.
        viewModel.isLoginCancel.observe(this) { isCancel ->
            if (isCancel == true) {
                onLoginCancel()
                viewModel.isLoginCancel.value = false
            }
        }
        c2LoginViewModel.resultCode.observe(this) { resultCode ->
            resultCode ?: return@observe
            if (resultCode > 0) {
                handler.post {
                    AuthRepository.notifyDataUpdated()
                    capture.finishCapture(resultCode)
                }
            }
        }
        c2LoginViewModel.isLoginCancel().observe(this) { isCancel ->
            if (isCancel == true) {
                onLoginCancel()
                c2LoginViewModel.isLoginCancel().value = false
            }
        }
        // C2 failures carry no LoginData, so onFail leaves the address out of connection errors.
        c2LoginViewModel.exception.observe(this) { exception ->
            exception ?: return@observe
            onFail(exception)
        }

        // Both shortcut buttons live inside the scanner layout; each rechecks its profile limit
        // before opening the manual add screen.
        val add2fa = binding.zxingBarcodeScanner.findViewById<TextView>(R.id.add_sign_in)!!
        add2fa.setOnClickListener {
            if (AuthRepository.size >= Constant.AUTH_PROFILE_MAX_NUM) {
                showErrorDialog(R.string.auth_add_error_exceed_max_title, R.string.auth_add_error_exceed_max)
            } else { MainActivity.startAccountTypeActivity(this) }
        }

        val addOTP = binding.zxingBarcodeScanner.findViewById<TextView>(R.id.add_otp)!!
        addOTP.setOnClickListener {
            if (OtpRepository.size >= Constant.OTP_PROFILE_MAX_NUM) {
                showErrorDialog(R.string.otp_add_error_exceed_max_title, R.string.otp_add_error_exceed_max)
            } else { MainActivity.startOtpAddActivity(this) }
        }

        capture = CodeCaptureManager(this, barcodeView)
        // Runs before decodeContinuous so that the manager is set up from the launching intent and
        // any saved state.
        capture.initializeFromIntent(intent, savedInstanceState)
        // A non-zero is_sw600dp dimension marks large layouts; every other layout is locked to
        // portrait.
        val isSw600dp = resources.getDimension(R.dimen.is_sw600dp) != 0F
        if (!isSw600dp) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        barcodeView.decodeContinuous(callback)

        binding.zxingBarcodeScanner.findViewById<Group>(R.id.corners)!!.visibility = View.VISIBLE
        // Hides the shortcut that does not match the caller; other KEY_FROM values, including the
        // default FROM_TOOLBAR, leave both visible.
        when (intent.getIntExtra(KEY_FROM, FROM_TOOLBAR)) {
            FROM_OTP -> add2fa.visibility = View.GONE
            FROM_AUTH -> addOTP.visibility = View.GONE
        }
        initTips()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending duplicate resets and posted finishCapture calls so none of them run after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.code_capture_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.info) {
            MainActivity.startHelpActivity(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Result codes from the manual add screens are passed on to this activity's caller and the
     * screen closes; any other result only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (
            // update auth
            resultCode == RESULT_AUTH_ADDED ||
            resultCode == RESULT_AUTH_UPDATED ||
            resultCode == OtpAddViewModel.RESULT_OTP_ADDED ||
            resultCode == OtpAddViewModel.RESULT_OTP_DUPLICATED ||
            resultCode == OtpAddViewModel.RESULT_OTP_UPDATED
        ) {
            setResult(resultCode)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Lets viewModel cancel its own login first; otherwise it cancels loginJob if still active and
     * restores scanning. Returns false when nothing was running, which callers treat as a request
     * to leave the screen.
     */
    override fun cancelLogin(): Boolean {
        if (viewModel.cancelLogin()) return true
        val job = loginJob ?: return false
        if (!job.isActive) return false
        job.cancel()
        onLoginCancel()
        return true
    }

    /**
     * Back first cancels a running login; only when none is running does it end the capture with
     * RESULT_CAPTURE_CANCELED.
     */
    override fun onBackPressed() {
        if (cancelLogin()) {
            return
        }
        capture.finishCapture(RESULT_CAPTURE_CANCELED)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key events go to the scanner view first and fall back to default handling when it does
        // not consume them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    /**
     * Empty messages are skipped, so callers can pass a string that may be empty.
     */
    private fun showSnackBar(msg: String) {
        if (msg.isEmpty()) {
            return
        }
        Snackbar.make(binding.zxingBarcodeScanner, msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The flag is passed straight to showAppUpdateDialog. Both buttons dismiss the loading dialog
     * and resume scanning; the first also opens the update flow.
     */
    private fun showAppUpdate(isForSynologyCloudService: Boolean = false) {
        with(ActivityExt) { showAppUpdateDialog(
            isForSynologyCloudService,
            DialogInterface.OnClickListener { _, _ ->
                dismissLoadingDialog()
                barcodeView.resume()
                with(ActivityExt) { goAppUpdate(true) }
            },
            DialogInterface.OnClickListener { _, _ ->
                dismissLoadingDialog()
                barcodeView.resume()
            },
        ) }
    }

    /**
     * The dialog's button resumes the scanner that the caller paused.
     */
    private fun showErrorDialog(titleRes: Int?, messageRes: Int) {
        with(ActivityExt) { showAlertDialog(messageRes, titleRes, DialogInterface.OnClickListener { _, _ -> barcodeView.resume() }) }
    }

    /**
     * Shows the tips banner only until the user closes it once, which stores false in the shared
     * preferences.
     */
    private fun initTips() {
        if (!isFirstTimeAdd(this)) {
            return
        }

        binding.codeCaptureTips.visibility = View.VISIBLE
        binding.codeCaptureTipsClose.setOnClickListener {
            setFirstTimeAdd(this, false)
            binding.codeCaptureTips.visibility = View.GONE
        }

        // The string marks the bold part with {0} and {1}. For "Tap {0}Add{1} here", start is 4;
        // removing {0} gives "Tap Add{1} here", where end is 7, so the final text "Tap Add here"
        // has "Add" in bold. If setSpan throws, the exception is swallowed and the text view is
        // left unchanged.
        val fullText = getString(R.string.capture_tips)
        try {
            val tip01 = "{0}"
            val tip02 = "{1}"
            var start = fullText.indexOf(tip01)
            var text = fullText.replace(tip01, "")
            var end = text.indexOf(tip02)
            text = text.replace(tip02, "")

            val span = SpannableStringBuilder(text)
            span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            binding.codeCaptureTipsText.text = span
        } catch (e: Exception) {
            // do nothing
        }

        // After a 500 ms delay the banner animates over 500 ms to full opacity and zero vertical
        // translation.
        Handler(Looper.getMainLooper()).postDelayed({
            binding.codeCaptureTips.animate()
                .alpha(1.0f)
                .translationY(0f)
                .setDuration(500L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                    }
                })
        }, 500)
    }

    /**
     * Cancelling the dialog stops the login; if no login is running, the whole capture ends as
     * cancelled.
     */
    private fun showLoadingDialog(address: String) {
        val text = "${getString(R.string.common_connecting)}\n$address"
        loadingDialog = LoadingDialogFragment().apply {
            setMessage(text)
            isCancelable = true
            setOnCancelListener {
                if (cancelLogin()) return@setOnCancelListener
                capture.finishCapture(RESULT_CAPTURE_CANCELED)
            }
            show(this@CodeCaptureActivity.supportFragmentManager, null)
        }
    }

    private fun dismissLoadingDialog() {
        // Does nothing when no dialog has been shown; the state-loss variant lets it run from
        // callbacks after the instance state has been saved.
        loadingDialog?.dismissAllowingStateLoss()
    }

    /**
     * Maps a login failure to user feedback. Most branches end by dismissing the loading dialog
     * and resuming the scanner, either at once or from a dialog button. loginData, when given,
     * only adds the address to connection errors.
     */
    private fun onFail(e: Exception, loginData: LoginData? = null) {
        var errorDescription = ""
        if (e is SSLPeerUnverifiedException || e is SSLHandshakeException) {
            // Certificate errors ask the user whether to trust the server's certificate.
            CertificateUtil.handleCertificateError(e, this,
                object : AbstractCertificateUtil.CallBack {
                    override fun trust() {
                        // lastText is cleared first so that replaying lastResult is not dropped as
                        // a duplicate; the replay reruns the whole scan flow and starts a new
                        // login.
                        lastText = null
                        dismissLoadingDialog()
                        callback.barcodeResult(lastResult!!)
                    }

                    override fun unTrust() {
                        dismissLoadingDialog()
                        barcodeView.resume()
                    }
                },
                CertificationManagerActivity::class.java,
            )
        } else if (e is AuthInfoWebApi.AppVersionNotSupportException) {
            showAppUpdate()
        } else if (e is AuthInfoWebApi.PkgNotEnableException) {
            with(ActivityExt) { showAlertDialog(R.string.error_synology_account_not_login, R.string.error,
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                }) }
        } else if (e is AccountCodeParser.NeedUpdateDSMException) {
            with(ActivityExt) { showAlertDialog(R.string.error_dsm_version_needs_update, R.string.error_dsm_version_needs_update_title,
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                }) }
        } else if (e is AppWebApiException) {
            // The service suffix is empty when serviceForLog is null; the generic offline message
            // is used when the exception supplies none.
            FirebaseAnalyticsUtil.recordException(e, "QR code fail" + serviceForLogSuffix())
            val message = e.getMessage(this) ?: getString(R.string.error_connect_fail_offline)
            with(ActivityExt) { showAlertDialog(message,
                getString(R.string.error),
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                },
            ) }
        } else if (e is WebApiException) {
            FirebaseAnalyticsUtil.recordException(e, "QR code fail" + serviceForLogSuffix())
            val message = e.getMessage(this) ?: getString(R.string.error_connect_fail_offline)
            with(ActivityExt) { showAlertDialog(message,
                getString(R.string.error),
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                },
            ) }
        } else if (e is C2ConnectionManager.C2Exception) {
            with(ActivityExt) { showAlertDialog(e.getMessage(this@CodeCaptureActivity),
                getString(R.string.error),
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                },
            ) }
        } else if (e is RelayException) {
            // Relay failures get their message from NetworkExceptionUtil instead of the exception
            // itself.
            val errorMessage = NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this, e)
            with(ActivityExt) { showAlertDialog(errorMessage,
                getString(R.string.error),
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                },
            ) }
        } else if (e is ConnectException || e is UnknownHostException || e is SocketTimeoutException) {
            // With a userInputAddress of host1 the message ends with " (host1)"; without
            // loginData, as for C2 logins, nothing is appended.
            val addressMessage = if (loginData != null) " (${loginData.userInputAddress})" else ""
            with(ActivityExt) { showAlertDialog(getString(R.string.error_connect_fail_offline) + addressMessage,
                getString(R.string.error),
                DialogInterface.OnClickListener { _, _ ->
                    dismissLoadingDialog()
                    barcodeView.resume()
                },
            ) }
        } else if (e is CancellationException || e is InterruptedException) {
            dismissLoadingDialog()
            barcodeView.resume()
        } else {
            // Any other exception is reported to analytics and shown as the generic
            // connection-failure snackbar.
            FirebaseAnalyticsUtil.recordException(e, "QR code fail" + serviceForLogSuffix())
            errorDescription = getString(R.string.error_connect_fail_offline)
            dismissLoadingDialog()
            barcodeView.resume()
            showSnackBar(errorDescription)
        }
    }

    // Service name in parentheses for analytics, or empty when no service is known
    private fun serviceForLogSuffix(): String {
        val service = serviceForLog ?: return ""
        return "(" + service.name + ")"
    }

    companion object {
        /**
         * Intent extra read in onCreate to decide which shortcut button to hide.
         */
        const val KEY_FROM = "from"
        private const val KEY_FIRST_TIME_ADD = "first_time_add"

        const val FROM_TOOLBAR = 0
        const val FROM_OTP = 1
        const val FROM_AUTH = 2
        const val FROM_ALL_EMPTY_FOR_RESTORE = 3
        const val FROM_BACKUP_SETTING = 4

        /**
         * Result codes passed to finishCapture or setResult, so the caller can tell added,
         * updated, duplicated and cancelled outcomes apart.
         */
        const val RESULT_OTP_ADDED = 5888
        const val RESULT_AUTH_ADDED = 5889
        const val RESULT_CAPTURE_CANCELED = 5890
        const val RESULT_OTP_DUPLICATED = 5891
        const val RESULT_OTP_UPDATED = 5892
        const val RESULT_AUTH_UPDATED = 5893

        /**
         * Defaults to true, so the tips show until setFirstTimeAdd stores false.
         */
        fun isFirstTimeAdd(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_TIME_ADD, true)
        }

        fun setFirstTimeAdd(context: Context, isFirstTimeAdd: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FIRST_TIME_ADD, isFirstTimeAdd).apply()
        }
    }
}
