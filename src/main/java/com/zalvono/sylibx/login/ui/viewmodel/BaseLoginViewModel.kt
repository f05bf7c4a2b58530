package com.zalvono.sylibx.login.ui.viewmodel

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.R
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.LoginManager
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.SingleLiveEvent
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiException

/**
 * State of the sign-in form: address, account, password and, once the server asks for it, the OTP
 * code. Subclasses give the login manager and check the address and the server's API list.
 */
open class BaseLoginViewModel(application: Application) : AndroidViewModel(application), LoginHandler, WebLoginHandler {

    /** A failed sign-in and the data it was made with. */
    class LoginException(val exception: Exception, val loginData: LoginData?)

    open val loginManager: LoginManager by lazy {
        LoginManager(application, viewModelScope, this, webLoginHandler = this)
    }

    val address = ObservableField("")
    val account = ObservableField("")
    val password = ObservableField("")
    val otpCode = ObservableField("")
    val isOtpRequired = MutableLiveData(false)
    val isProcessing = MutableLiveData(false)
    val loginException = SingleLiveEvent<LoginException?>(null)
    val isWebLoginChecked = SingleLiveEvent<Boolean>(false)

    /** The message to show for the address, or null when it may be used. */
    open fun validateAddressAndGetMessage(): String? =
        if (address.get().isNullOrBlank()) getApplication<Application>().getString(R.string.error_cannot_be_empty) else null

    private fun newLoginData() = LoginData(AddressUtil.unifyAddress(address.get()), account.get()?.trim() ?: "", true)

    /** Signs in with the form; returns false when the address was refused. */
    fun login(): Boolean {
        if (validateAddressAndGetMessage() != null) return false
        isProcessing.value = true
        loginManager.login(newLoginData(), password.get() ?: "", otpCode.get().takeIf { isOtpRequired.value == true })
        return true
    }

    fun startCheckSupportWebLogin() {
        if (validateAddressAndGetMessage() != null) return
        isProcessing.value = true
        loginManager.checkSupportWebLogin(newLoginData())
    }

    /** Cancels a running sign-in; true when there was one. */
    fun cancelLogin(): Boolean {
        val wasProcessing = isProcessing.value == true
        loginManager.cancelLogin()
        return wasProcessing
    }

    override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) = Unit

    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) = Unit

    /** 403 asks for the code; a wrong (404) or missing (406) setup is also shown as a failure. */
    override fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) {
        isProcessing.value = false
        if (isOtpRequired.value == true || exception.code != 403) {
            loginException.value = LoginException(exception, loginData)
        }
        isOtpRequired.value = exception.code != 406
    }

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) = Unit

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        isProcessing.value = false
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData?) {
        isProcessing.value = false
        loginException.value = LoginException(exception, loginData)
    }

    override fun onLoginCancel() {
        isProcessing.value = false
    }

    override fun isSupportWebLogin(connectionManager: ConnectionManager): Boolean = true

    override fun onCheckWebLoginSuccess(isSupportWebLogin: Boolean, isInvalidPortalPort: Boolean) {
        isProcessing.value = false
        isWebLoginChecked.value = true
    }
}
