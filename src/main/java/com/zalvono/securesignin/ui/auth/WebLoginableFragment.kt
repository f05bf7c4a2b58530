/*
 * Base fragment for a browser-based sign-in that runs through a view model shared with the hosting
 * activity, and turns failures into dialogs. When the view model posts the sign-in-check OK code,
 * the fragment starts the web login through its result launcher. The data URI of the returned
 * intent is then handed back to the view model's authByCode. The login manager's state is saved
 * and restored across recreation under a key built from the concrete class name. Exceptions posted
 * to the view model go through handleException, which subclasses may override; certificate errors
 * let the user trust the server and rerun the check.
 */
package com.zalvono.securesignin.ui.auth

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.ActivityExt.showAppUpdateDialog
import com.zalvono.securesignin.core.FragmentExt.showAlertDialog
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import net.openid.appauth.AuthorizationException

abstract class WebLoginableFragment : Fragment() {

    // Shared with the hosting activity
    protected val webLoginViewModel: WebLoginableViewModel by activityViewModels()

    /**
     * Registered as a property initializer because AndroidX requires result callers to be
     * registered before the fragment is started. The intent's data URI is passed even when it is
     * null, which happens when the activity returns no intent or no data.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        webLoginViewModel.authByCode(it.data?.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Prefixing the key with the concrete subclass name keeps each subclass's saved state
            // separate; it must stay identical to the key in onSaveInstanceState. When the key is
            // absent, nothing is restored.
            val key = javaClass.name + "_login_manager_saved_state"
            it.getString(key)?.let { savedState ->
                webLoginViewModel.restoreLoginManagerFromSavedState(savedState)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val key = javaClass.name + "_login_manager_saved_state"
        // Bundle.putString accepts null, so an empty login manager state is stored as null and
        // skipped again on restore.
        outState.putString(key, webLoginViewModel.getLoginManagerSavedState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are bound to the view lifecycle, so they detach when the view is destroyed and
        // are registered again on each onViewCreated.
        webLoginViewModel.checkResultCode.observe(viewLifecycleOwner, resultCodeObserver)
        webLoginViewModel.exception.observe(viewLifecycleOwner, exceptionObserver)
        webLoginViewModel.observeC2Login(viewLifecycleOwner)
    }

    private val resultCodeObserver = Observer<Int> {
        // Only the OK code is acted on here; any other result code is ignored by this fragment.
        if (it == WebLoginableViewModel.RESULT_SIGN_IN_CHECK_OK) {
            try {
                webLoginViewModel.launchWebLogin(launcher)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed launch, such as ActivityNotFoundException when no browser exists, is
                // posted back so that exceptionObserver shows it through handleException.
                webLoginViewModel.exception.value = e
            }

            // The processing flag is cleared after the launch attempt whether it succeeded or
            // threw.
            webLoginViewModel.isProcessing.value = false
        }
    }

    private val exceptionObserver = Observer<Exception> {
        // A null value carries no error, so it is skipped.
        if (it == null) {
            return@Observer
        }

        handleException(it)
    }

    /**
     * Branches are tried from top to bottom, so an exception matching more than one type gets the
     * earlier branch. Cancellation and interruption are dropped without any dialog.
     */
    protected open fun handleException(exception: Exception) {
        val context = requireContext()
        when (exception) {
            is CancellationException, is InterruptedException -> {
                //do nothing
            }

            is ActivityNotFoundException -> {
                //no browser can be found to open the login page
                val descriptionId = if (webLoginViewModel.isLoginToSynologyCloudService()) R.string.error_no_browser_found_desc else R.string.sign_in_error_no_browser
                // The message text depends on which sign-in service the view model targets.
                showAlertDialog(descriptionId, R.string.error_no_browser_found)
            }

            is AuthInfoWebApi.AppVersionNotSupportException -> requireActivity().showAppUpdateDialog(true, webLoginViewModel.isLoginToSynologyCloudService())

            is C2ConnectionManager.C2Exception -> {
                val title = getString(R.string.error)
                showAlertDialog(exception.getMessage(context), title)
            }

            is AppWebApiException -> showAlertDialog(exception.getMessage(context))

            is WebApiException -> showAlertDialog(exception.getMessage(context))

            is AuthorizationException -> {
                val message = OauthHelper.getAuthorizationExceptionDescription(context, exception)
                val title = getString(R.string.error)
                showAlertDialog(message, title)
            }

            is AccountCodeParser.NeedUpdateDSMException -> showAlertDialog(R.string.error_dsm_version_needs_update, R.string.error_dsm_version_needs_update_title)

            is AuthInfoWebApi.PkgNotEnableException -> showAlertDialog(R.string.error_synology_account_not_login, R.string.error)

            is SSLHandshakeException,
            is SSLPeerUnverifiedException -> handleCertificateError(exception)

            else -> {
                // Unreachable-network errors get a specific message, and they are not recorded.
                // Every other unmatched exception is recorded to analytics before the generic
                // connection-failure dialog is shown.
                if (NetworkExceptionUtil.isNetworkUnreachableException(exception)) {
                    val title = context.getString(R.string.error)
                    val message = NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(context, exception)
                    showAlertDialog(message, title)
                } else {
                    FirebaseAnalyticsUtil.recordException(exception, "Web login failed")
                    showAlertDialog(R.string.error_connect_fail_offline, R.string.error)
                }
            }
        }
    }

    private fun handleCertificateError(exception: Exception) {
        with(requireActivity()) {
            // When the user chooses to trust the certificate, loginCheck runs again. Declining
            // does nothing, so the sign-in stays stopped.
            CertificateUtil.handleCertificateError(exception, this, object : AbstractCertificateUtil.CallBack {
                override fun trust() {
                    webLoginViewModel.loginCheck()
                }

                override fun unTrust() = Unit
            }, CertificationManagerActivity::class.java)
        }
    }
}
