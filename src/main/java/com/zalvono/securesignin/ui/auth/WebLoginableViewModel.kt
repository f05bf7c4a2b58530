/*
 * Drives sign-in for adding an auth entry, along two paths that share one isProcessing flag and
 * report back through single-shot events. The web-login path runs loginCheck, which asks
 * AppLoginManager to check support; a successful check raises checkResultCode, after which the
 * screen calls launchWebLogin and hands the returned URI to authByCode, and the manager answers
 * through onLoginSuccess or onLoginFail. The C2 path runs startC2Login, which fetches a scope and
 * starts C2Auth; observeC2Login must be registered to receive its result, and a success is then
 * registered and stored in onC2LoginSuccess. Outcomes reach the UI as resultCode (added or
 * updated), exception, or checkResultCode.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.c2.auth.C2Auth
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.login.C2AuthLoginResult
import com.zalvono.c2.auth.login.C2AuthLoginState
import com.zalvono.c2.auth.models.LoginParams
import com.zalvono.c2.auth.utils.getBase64
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.c2identity.C2IdentityAuthClient
import com.zalvono.securesignin.c2identity.C2IdentityWebApi
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class WebLoginableViewModel(application: Application) : AndroidViewModel(application), SignInCancelInterface,
    LoginHandler, WebLoginHandler {

    /**
     * Built lazily on first use, with this view model passed as both the login handler and the
     * web-login handler, so every manager callback lands in the overrides below.
     */
    private val loginManager: AppLoginManager by lazy {
        AppLoginManager(application.applicationContext, viewModelScope, this, webLoginHandler = this)
    }
    /**
     * Set by loginCheck(authModel) and the setter, and exposed by the getter.
     */
    private var isLoginToSynologyCloudService = false
    override var loginJob: Job? = null

    var address = ObservableField("")
    var account = ObservableField<String>()
    /**
     * Guard that loginCheck and startC2Login read to refuse a second login while one is running.
     */
    var isProcessing = MutableLiveData(false)
    /**
     * Receives CodeCaptureActivity.RESULT_AUTH_ADDED or RESULT_AUTH_UPDATED once an entry is
     * stored; starts at -1.
     */
    var resultCode = SingleLiveEvent<Int>(-1)
    var checkResultCode = SingleLiveEvent<Int>(-1)
    var exception = SingleLiveEvent<Exception>(null)

    internal val context: Context get() = getApplication()

    fun isLoginToSynologyCloudService(): Boolean = isLoginToSynologyCloudService

    fun setLoginToSynologyCloudService(isLoginToSynologyCloudService: Boolean) {
        this.isLoginToSynologyCloudService = isLoginToSynologyCloudService
    }

    override fun cancelLogin(): Boolean {
        // A null value counts as not processing; the flag is read before cancelling, so the result
        // tells whether a login was running when cancel was asked.
        val isProcessing = this.isProcessing.let { if (it.value == null) false else it.value == true }
        loginManager.cancelLogin()

        return isProcessing
    }

    override fun onLoginCancel() {
        isProcessing.value = false
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData?) {
        exception.printStackTrace()
        this.exception.value = exception
        isProcessing.value = false
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        // Needs the AuthModel the manager built during login; without one, the method returns
        // before recording anything.
        val authModel = loginManager.authModel ?: return

        FirebaseAnalyticsUtil.logAuthRegisterEvent(false, true, authModel.service)
        // addAuth returning true means a new entry was added; false means an existing one was
        // updated.
        val result = if (AuthRepository.addAuth(context, authModel)) {
            CodeCaptureActivity.RESULT_AUTH_ADDED
        } else {
            CodeCaptureActivity.RESULT_AUTH_UPDATED
        }
        // The flag is posted, so it clears asynchronously, while resultCode is set at once.
        isProcessing.postValue(false)
        resultCode.value = result
    }

    override fun isSupportWebLogin(connectionManager: ConnectionManager): Boolean {
        // Every connection is reported as supporting web login, whatever the manager passed.
        return true
    }

    @Throws(AppWebApiException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        loginManager.validateQueryAll(allAPIs)
    }

    override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) = Unit

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) = Unit

    override fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) = Unit

    override fun onCheckWebLoginSuccess(isSupportWebLogin: Boolean, isInvalidPortalPort: Boolean) {
        // The two check flags are ignored; any completed check is reported as
        // RESULT_SIGN_IN_CHECK_OK.
        checkResultCode.value = RESULT_SIGN_IN_CHECK_OK
    }

    fun loginCheck(authModel: AuthModel) {
        // True for SA and C2 services, false for any other.
        isLoginToSynologyCloudService = authModel.service == AuthService.SA || authModel.service == AuthService.C2
        account.set(authModel.account)
        address.set(authModel.address)

        // C2 entries sign in through C2Auth; all others go to the web-login check using the
        // address and account just set.
        if (authModel.service == AuthService.C2) {
            startC2Login()
        } else {
            loginCheck()
        }
    }

    fun loginCheck(view: View? = null) {
        val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        // If loginCheck is processing, do nothing.
        if (isProcessing.value == true) return

        isProcessing.postValue(true)
        // The typed address is normalised by AddressUtil.unifyAddress, and a missing account
        // becomes an empty string.
        val loginData = LoginData(AddressUtil.unifyAddress(address.get()), account.get() ?: "", true)
        loginManager.checkSupportWebLogin(loginData)
    }

    fun launchWebLogin(launcher: ActivityResultLauncher<Intent>) {
        loginManager.launchWebLogin(launcher)
    }

    fun authByCode(uri: Uri?) {
        // Cleared first so that a null URI, returned when no code came back, still ends
        // processing.
        isProcessing.value = false
        uri ?: return
        try {
            isProcessing.value = true
            // The presence of an "account" query parameter selects doCodeAuthForSynologyAccount;
            // otherwise the plain code flow runs.
            val account = uri.getQueryParameter(KEY_QUERY_SA_ACCOUNT)
            if (account != null) {
                loginManager.doCodeAuthForSynologyAccount(uri, account)
            } else {
                loginManager.doCodeAuth(uri)
            }
        } catch (e: Exception) {
            onLoginFail(e, null)
        }
    }

    fun startC2Login(view: View? = null) {
        val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        // If a login is processing, do nothing.
        if (isProcessing.value == true) return

        // Set synchronously here, unlike loginCheck, because the coroutine below starts right
        // away.
        isProcessing.value = true
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val address = "https://${address.get()}"
                    val c2Host = address.toHttpUrlOrNull()?.let {
                        C2Host.fromKnownHostname(C2ConnectionManager.removeIdentity(it))
                    } ?: AppConfig.c2Host

                    val connectionManager = C2ConnectionManager(context, with(AppConfig) { c2Host.getIdentityUrl() }.toHttpUrl())
                    val result = C2IdentityWebApi.scopeGetAsync(connectionManager).await()
                    connectionManager.validate(result)

                    // A missing body throws here and is reported by the catch below.
                    val scope = result.body()!!.scope
                    C2Auth.startLogin(c2Host, LoginParams(scope, account.get()))
                } catch (e: Exception) {
                    // onLoginFail sets LiveData values directly, which must happen on the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        onLoginFail(e, null)
                    }
                }
            }
        }
    }

    fun observeC2Login(lifecycleOwner: LifecycleOwner) {
        // Results are single-shot: each handled result is consumed so it is not delivered again.
        C2Auth.loginResult.observe(lifecycleOwner) { result ->
            when {
                // Unknown clears the flag and returns before consumeLoginResult.
                result == C2AuthLoginResult.Unknown -> {
                    isProcessing.value = false
                    return@observe
                }
                result is C2AuthLoginResult.Success -> { onC2LoginSuccess(result.token, result.loginState) }
                result is C2AuthLoginResult.Failure -> {
                    FirebaseAnalyticsUtil.logAuthRegisterEvent(false, false, AuthService.C2)
                    isProcessing.value = false
                }
                result == C2AuthLoginResult.Cancelled -> isProcessing.value = false
            }
            C2Auth.consumeLoginResult()
        }
    }

    private fun onC2LoginSuccess(token: String, loginState: C2AuthLoginState) {
        isProcessing.postValue(true)

        // The key pair saved in the login state is Base64-encoded and given, with that state's
        // identity URL, to the connection used for the rest of sign-in.
        val connectionManager = with(loginState.toKeyPairProvider().getKeyPair()) {
            C2ConnectionManager(
                context, with(AppConfig) { loginState.c2Host.getIdentityUrl() }.toHttpUrl(),
                public.getBase64(), private.getBase64()
            )
        }

        // viewModelScope runs on the main thread, so the LiveData writes below and in onLoginFail
        // happen there, while await only suspends.
        viewModelScope.launch {
            try {
                val client = C2IdentityAuthClient(connectionManager)
                connectionManager.setAccessToken(token)

                val result = C2IdentityWebApi.userInfoGetAsync(connectionManager).await()
                connectionManager.validate(result)
                // A missing account becomes an empty string; the tenant is passed as given.
                val (account, tenant) = result.body()!!.let { (it.account ?: "") to it.tenant }

                val authModel = client.register(context, token, account, null, null, tenant)
                FirebaseAnalyticsUtil.logAuthRegisterEvent(false, true, AuthService.C2)
                val authResult = if (AuthRepository.addAuth(context, authModel)) {
                    CodeCaptureActivity.RESULT_AUTH_ADDED
                } else {
                    CodeCaptureActivity.RESULT_AUTH_UPDATED
                }
                isProcessing.postValue(false)
                resultCode.value = authResult
            } catch (e: Exception) {
                onLoginFail(e, null)
            }
        }
    }

    /**
     * Opaque string produced by the manager; restoreLoginManagerFromSavedState takes the same
     * string back.
     */
    fun getLoginManagerSavedState(): String {
        return loginManager.getSavedState()
    }

    fun restoreLoginManagerFromSavedState(savedState: String?) {
        loginManager.restoreSavedState(savedState)
    }

    companion object {
        /**
         * Query parameter name read by authByCode.
         */
        const val KEY_QUERY_SA_ACCOUNT = "account"

        const val SUFFIX_LOGIN_MANAGER_SAVED_STATE = "_login_manager_saved_state"

        /**
         * Value sent on checkResultCode after a successful web-login check.
         */
        const val RESULT_SIGN_IN_CHECK_OK = 0x6000
    }

}
