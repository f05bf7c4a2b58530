/*
 * Runs the sign-in screen on top of BaseLoginActivity, using the default UI constants and an
 * AppLoginViewModel built by its Factory. onCreate turns off HTTP support and applies the
 * screen-capture setting. It then watches the view model's resultCode, and once a positive value
 * arrives it hands that value back as the activity result and closes. Login failures reported by
 * the base class go to handleException, which shows one dialog per kind of exception. A
 * certificate error that the user chooses to trust starts the web-login support check again.
 */
package com.zalvono.securesignin.ui.auth

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.login.ui.constant.DefaultLoginUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import net.openid.appauth.AuthorizationException

class AppLoginActivity : BaseLoginActivity() {
    override val uiConstant: ILoginUiConstant by lazy {
        DefaultLoginUiConstant()
    }

    override val viewModel: BaseLoginViewModel by viewModels {
        AppLoginViewModel.Factory(application)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportHttp(false)
        with(ActivityExt) { checkAllowScreenCapture() }
        (viewModel as? AppLoginViewModel)?.resultCode?.observe(this) {
            // The observer first receives the initial null value of resultCode, which is skipped.
            // Only positive codes finish the screen, so zero or a negative value leaves it open.
            if (it == null) {
                return@observe
            }
            if (it > 0) {
                setResult(it)
                finish()
            }
        }

        setAddressHint(R.string.sign_in_address)
        // Only the exception is used here, and the second callback argument is ignored.
        setOnLoginFailHandler { exception, data ->
            handleException(exception)
        }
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

    override fun onLaunchWebLogin() {
        // This sets the flag on the shared PassCodeObserver instance before the web login opens,
        // and nothing in this class sets it back.
        PassCodeObserver.getInstance().skipPassCode = true
    }

    /**
     * Branches are tested from top to bottom and the first match wins. An exception that fits
     * several tests, such as one that is both an AppWebApiException and a WebApiException, gets
     * the earlier dialog. Cancellation and interruption show nothing.
     */
    private fun handleException(e: Exception) {
        if (e is AuthInfoWebApi.AppVersionNotSupportException) {
            with(ActivityExt) { showAppUpdateDialog(true) }
        } else if (e is SSLHandshakeException || e is SSLPeerUnverifiedException) {
            // Both TLS failure types go to the certificate helper, which is given
            // CertificationManagerActivity. unTrust does nothing, while trust calls
            // startCheckSupportWebLogin so the login check runs again.
            CertificateUtil.handleCertificateError(
                e,
                this,
                object : AbstractCertificateUtil.CallBack {
                    override fun unTrust() {
                    }

                    override fun trust() {
                        viewModel.startCheckSupportWebLogin()
                    }
                }, CertificationManagerActivity::class.java
            )
        } else if (e is ActivityNotFoundException) {
            // This is shown with the no-browser title and message when an
            // ActivityNotFoundException reaches here.
            with(ActivityExt) { showAlertDialog(R.string.sign_in_error_no_browser, R.string.error_no_browser_found) }
        } else if (e is CancellationException || e is InterruptedException) {
            // Nothing to show
        } else if (e is AppWebApiException) {
            with(ActivityExt) { showAlertDialog(e.getMessage(this@AppLoginActivity)) }
        } else if (e is WebApiException) {
            with(ActivityExt) { showAlertDialog(e.getMessage(this@AppLoginActivity)) }
        } else if (e is AuthorizationException) {
            // The helper turns the AuthorizationException into readable text, and the dialog title
            // is the generic error string.
            val msg = OauthHelper.getAuthorizationExceptionDescription(this, e)
            with(ActivityExt) { showAlertDialog(msg, getString(R.string.error)) }
        } else if (e is AccountCodeParser.NeedUpdateDSMException) {
            with(ActivityExt) { showAlertDialog(R.string.error_dsm_version_needs_update, R.string.error_dsm_version_needs_update_title) }
        } else if (e is AuthInfoWebApi.PkgNotEnableException) {
            with(ActivityExt) { showAlertDialog(R.string.error_synology_account_not_login, R.string.error) }
        } else if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
            val title = getString(R.string.error)
            val msg = NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this, e)
            with(ActivityExt) { showAlertDialog(msg, title) }
        } else {
            // Only exceptions that no earlier branch matched are sent to analytics, under a fixed
            // label, before the generic connection-failure dialog is shown.
            FirebaseAnalyticsUtil.recordException(e, "Web login failed")
            with(ActivityExt) { showAlertDialog(R.string.error_connect_fail_offline, R.string.error) }
        }
    }

    companion object {
        /**
         * Request code 0x2020, which is 8224 in decimal.
         */
        const val REQUEST_SIGN_IN = 0x2020
    }
}
