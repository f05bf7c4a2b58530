/*
 * Supports the sign-in screen by checking the typed address, passing API checks and code-based
 * login to an AppLoginManager, and saving the resulting auth. The manager is created lazily with
 * the application context, viewModelScope, and this view model as both its second argument and its
 * web-login handler. On success, the manager's auth model is stored through AuthRepository and
 * resultCode is set, which the activity observes. loginByCodeAuth marks the flow as QR-based so
 * the analytics event records it.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.content.Context
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.login.util.AddressUtil
import kotlinx.coroutines.Job

class AppLoginViewModel(application: Application) : BaseLoginViewModel(application) {
    private val context: Context
        get() {
            return getApplication()
        }

    val resultCode = MutableLiveData<Int?>(null)
    /**
     * This starts at false and is posted true from onLoginCancel, so it can be set from any
     * thread.
     */
    val isLoginCancel: MutableLiveData<Boolean?> = SingleLiveEvent<Boolean?>(false)

    /**
     * This stays false for address logins. Only loginByCodeAuth sets it, and it is never reset.
     */
    private var isFromQRCode = false

    override val loginManager: AppLoginManager by lazy {
        AppLoginManager(context, viewModelScope, this, webLoginHandler = this)
    }

    /**
     * Returns null when the trimmed address passes every rule, otherwise the message for the first
     * rule it fails. The rules are checked in order: empty, invalid, http URL, then private IP.
     */
    override fun validateAddressAndGetMessage(): String? {
        val inputSiteAddress: String? = address.get()?.trim()
        return if (inputSiteAddress.isNullOrEmpty()) {
            context.getString(R.string.error_cannot_be_empty)
        } else if (!AddressUtil.isValidAddress(inputSiteAddress)) {
            context.getString(R.string.sign_in_error_address_invalid)
        } else if (URLUtil.isHttpUrl(inputSiteAddress)) {
            context.getString(R.string.sign_in_error_https_only)
        } else if (AddressUtil.isPrivateIp(inputSiteAddress)) {
            context.getString(R.string.sign_in_error_private_ip)
        } else null
    }

    @Throws(AppWebApiException::class)
    override fun validateQueryAll(
        allAPIs: Map<String, ApiVo>, loginData: LoginData
    ) {
        loginManager.validateQueryAll(allAPIs)
    }

    override fun onLoginCancel() {
        super.onLoginCancel()
        isLoginCancel.postValue(true)
    }

    override fun onLoginSuccess(
        authVo: AuthVo, loginData: LoginData
    ) {
        // With no auth model, it returns early and skips analytics, the result code and
        // super.onLoginSuccess.
        val auth = loginManager.authModel ?: return
        FirebaseAnalyticsUtil.logAuthRegisterEvent(isFromQRCode, true, auth.service)
        // Result code tells whether the auth was added
        resultCode.value = if (AuthRepository.addAuth(getApplication<Application>().applicationContext, auth)) {
            CodeCaptureActivity.RESULT_AUTH_ADDED
        } else {
            CodeCaptureActivity.RESULT_AUTH_UPDATED
        }
        super.onLoginSuccess(authVo, loginData)
    }

    fun loginByCodeAuth(
        loginData: LoginData, verifier: String, code: String, rs: String, service: AuthService, authenticatorIdFromQRCode: String
    ): Job {
        isFromQRCode = true
        return loginManager.loginByCodeAuth(loginData, verifier, code, rs, service, authenticatorIdFromQRCode)
    }

    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This always builds an AppLoginViewModel whatever modelClass is requested, so the
            // unchecked cast holds only for this class or a supertype.
            return AppLoginViewModel(application) as T
        }
    }
}
