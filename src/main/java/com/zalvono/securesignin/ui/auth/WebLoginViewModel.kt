/*
 * Runs a two-step web sign-in. loginCheck resolves the typed address to a reachable base URL and
 * runs a login check. When that check succeeds, a CodeAuthHelper is built, launchWebLogin opens
 * its authorization page, and authByCode uses the redirect URI's code and rs values to finish
 * signing in and store the auth. Both steps report back through the shared loginCallback: success
 * goes to resultCode, and failure goes to exception and errorMessage. authByCode returns early
 * unless a check has succeeded first, because only onCheckSuccess sets codeAuthHelper.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.QueryAllUtil
import com.zalvono.securesignin.login.WebApiLoginManager
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.syhttp3.relay.RelayException
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import retrofit2.HttpException

class WebLoginViewModel(application: Application) : CodeAuthViewModel(application), SignInCancelInterface {
    companion object {
        /**
         * onCheckSuccess sets this on resultCode when the check passed and the web authorization
         * can be launched.
         */
        const val RESULT_SIGN_IN_CHECK_OK = 24576
    }

    /**
     * Starts at -1. onSignSuccess posts RESULT_AUTH_ADDED or RESULT_AUTH_UPDATED, and
     * onCheckSuccess sets RESULT_SIGN_IN_CHECK_OK.
     */
    var resultCode = SingleLiveEvent(-1)

    var isLoginToSynologyAccount = false

    override var loginJob: Job? = null
    /**
     * onFail sets this to the latest failure; it stays null until a failure happens.
     */
    var exception = SingleLiveEvent<Exception?>(null)
    /**
     * Null until a check succeeds, and while null, launchWebLogin and authByCode do nothing.
     * onCleared destroys it.
     */
    private var codeAuthHelper: CodeAuthHelper? = null

    internal val context: Context
        get() = getApplication<Application>()

    /**
     * One callback instance serves the WebApiLoginManager built in loginCheck and the one built in
     * authByCode.
     */
    private val loginCallback by lazy {
        object : WebApiLoginManager.Callback {
            override fun onSignInSuccess(newAuthModel: AuthModel) {
                onSignSuccess(newAuthModel)
            }

            override fun onSignInCheckSuccess(loginData: LoginData) {
                // Errors from onCheckSuccess, such as a null address, an unresolved QuickConnect
                // ID or an invalid URL, go to onFail together with the loginData.
                try {
                    onCheckSuccess(loginData)
                } catch (e: Exception) {
                    onFail(e, loginData)
                }
            }

            override fun onSignOutSuccess(loginData: LoginData) {
                // no operation
            }

            override fun onFail(e: Exception, loginData: LoginData?) {
                // authByCode calls this from a Dispatchers.IO coroutine, so the LiveData value
                // writes are switched to the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    e.printStackTrace()
                    exception.value = e
                    isProcessing.value = false

                    // An empty string clears any shown message. For example, an HttpException with
                    // code 500 gives the connection-failed text followed by " [http 500]".
                    val errorMessage = when {
                        // no need to show error message
                        e is AppWebApiException && e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE -> ""
                        // with error code
                        e is AppWebApiException -> e.appWebApiErrorCode.toString(context, e.code)
                        // ssl errors get no message here
                        e is SSLHandshakeException || e is SSLPeerUnverifiedException -> ""
                        e is HttpException -> context.getString(R.string.error_conn_failed) + " [http ${e.code()}]"
                        // no need to show error message
                        e is InterruptedException || e is CancellationException -> ""
                        e is RelayException -> context.getString(R.string.error_connect_fail_relay_qc_id_fail)
                        // no need to show error message
                        e is AuthInfoWebApi.AppVersionNotSupportException -> ""
                        e is AuthInfoWebApi.PkgNotEnableException -> ""
                        e is AccountCodeParser.NeedUpdateDSMException -> ""
                        else -> context.getString(R.string.error_connect_fail_network_qc)
                    }

                    this@WebLoginViewModel.errorMessage.set(errorMessage)
                }
            }
        }
    }

    /**
     * When a view is given, the soft keyboard is hidden before the check starts.
     */
    fun loginCheck(view: View? = null) {
        // hide the soft keyboard
        if (view != null) {
            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        isProcessing.postValue(true)
        loginJob = viewModelScope.launch {

            try {
                // real baseUrl
                val baseUrl = QueryAllUtil.testPortAndQueryAll(context, address.get() ?: "", true)
                // The account is empty at this point because no user has signed in yet. The
                // unified address and the resolved base URL identify the server.
                val loginData = LoginData(AddressUtil.unifyAddress(address.get()), "", true, baseUrl)
                val connMgr = ConnectionManager(context, baseUrl, "", loginData.userInputAddress)
                val loginManager = WebApiLoginManager(context, connMgr, loginData, loginCallback)
                loginManager.loginCheck()
            } catch (e: Exception) {
                // Every exception, cancellation included, goes to onFail, which shows no message
                // for cancellation.
                loginCallback.onFail(e)
            }
        }
    }

    internal fun onSignSuccess(authModel: AuthModel) {
        FirebaseAnalyticsUtil.logAuthRegisterEvent(false, true)
        // addAuth returning true means a new auth was stored. Otherwise an existing one was
        // updated.
        val result = if (AuthRepository.addAuth(context, authModel)) {
            CodeCaptureActivity.RESULT_AUTH_ADDED
        } else {
            CodeCaptureActivity.RESULT_AUTH_UPDATED
        }
        isProcessing.postValue(false)
        resultCode.postValue(result)
    }

    internal fun onCheckSuccess(loginData: LoginData) {
        val address = address.get() ?: throw IllegalStateException("Address is null")
        val addressUnify = AddressUtil.unifyAddress(address)

        val otpRepository = OtpRepository.loadData(context)
        // The authorize page gets an OTP path only when stored OTP data exists.
        val otpPathForAuthorize = if (otpRepository.isEmpty()) null else "synology-securesignin-cn://otp/view"

        // for a QuickConnect ID, the auth page is built from the resolved real URL
        val baseUrl: HttpUrl? = if (RelayUtil.isQuickConnectId(addressUnify)) {
            // A URL that cannot be converted gives null, which fails below and also reaches onFail.
            (AuthRelayInterceptor.getRealUrl(loginData.userInputAddress, "https")
                ?: throw Exception("Failed to resolve the quickconnect ID: $addressUnify")).toHttpUrlOrNull()
        } else {
            // loginData.baseUrl is the real URL
            loginData.baseUrl
        }

        // A null URL becomes an exception that onSignInCheckSuccess passes on to onFail.
        baseUrl ?: throw IllegalArgumentException("invalid url $addressUnify")

        // loginData.baseUrl and the resolved baseUrl are kept as separate values. authByCode later
        // reads config.address and config.baseUrl from this config.
        val config = CodeAuthConfig(
            loginData.userInputAddress,
            loginData.baseUrl!!,
            baseUrl,
            "secure_signin",
            "synology-securesignin-cn://dsm/login",
            "secure_signin",
            account.get(),
            otpPathForAuthorize
        )

        codeAuthHelper = CodeAuthHelper(context, config)

        // Runs on Main so that setValue is allowed. The old error text is cleared before the
        // result is set.
        GlobalScope.launch(Dispatchers.Main) {
            errorMessage.set("")
            resultCode.setValue(RESULT_SIGN_IN_CHECK_OK)
        }
    }

    override fun cancelLogin(): Boolean {
        // Stops any address test still pending from loginCheck before delegating.
        QueryAllUtil.cancelTest()
        return super<SignInCancelInterface>.cancelLogin()
    }

    fun launchWebLogin(activity: Activity) {
        codeAuthHelper?.requestAuthorization(activity)
    }

    fun authByCode(uri: Uri?) {
        // Reset first so that every early return below leaves the UI in a non-busy state.
        isProcessing.value = false

        uri ?: return

        // code, rs, the helper and its config are all required. If any is missing, the method
        // returns silently.
        val code = uri.getQueryParameter("code") ?: return
        val rs = uri.getQueryParameter("rs") ?: return

        val helper = codeAuthHelper ?: return
        val config = helper.codeAuthConfig ?: return

        isProcessing.value = true

        loginJob = viewModelScope.launch(Dispatchers.IO) {

            try {
                val paramAccount = uri.getQueryParameter("account")
                // The account parsed from the code takes priority over the URI's account
                // parameter.
                val account = CodeAuthHelper.parseAccountFromCode(code) ?: paramAccount
                ?: throw IllegalStateException("Failed to get account from code: $code")
                // The service depends only on whether the URI has an account parameter. If it
                // does, the service is SA even when the account came from the code.
                val service = if (paramAccount != null) AuthService.SA else AuthService.DSM

                val loginData = LoginData(config.address, account, true, config.baseUrl)

                val connMgr = ConnectionManager(context, config.baseUrl, account, config.address)
                val loginManager = WebApiLoginManager(context, connMgr, loginData, loginCallback)
                // The sign-in runs in its own scope; waiting for it here lets clearing the
                // ViewModel or cancelLogin cancel it too.
                loginManager.loginByCodeAuth(helper, code, rs, service).run {
                    try {
                        join()
                    } finally {
                        cancel()
                    }
                }

            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends as cancelled instead of being
                // reported as a sign-in failure.
                if (e is CancellationException) throw e
                e.printStackTrace()
                loginCallback.onFail(e)
            }
        }

    }

    override fun onCleared() {
        super.onCleared()
        // Releases the helper built by onCheckSuccess, if there is one.
        codeAuthHelper?.destroy()
    }
}
