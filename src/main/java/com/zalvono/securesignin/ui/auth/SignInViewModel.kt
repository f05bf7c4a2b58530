/*
 * Backs a sign-in form: data binding fills address, account and password, and signInClick starts a
 * login through WebApiLoginManager, then turns its callback into observable UI state. signInClick
 * sets isProcessing, builds LoginData and a ConnectionManager from the form and keeps the returned
 * Job in loginJob. The shared callback either stores the auth and publishes a result code, or
 * publishes the exception and an error message. Both outcomes switch to the main thread before
 * touching observable state and then clear isProcessing.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.WebApiLoginManager
import com.zalvono.securesignin.ui.AddressUtil
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylibx.syhttp3.relay.RelayException
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import retrofit2.HttpException

class SignInViewModel(application: Application) : AndroidViewModel(application), SignInCancelInterface {
    var address: ObservableField<String> = ObservableField("")
    var account: ObservableField<String> = ObservableField("")
    var password: ObservableField<String> = ObservableField("")

    /**
     * Empty until a failure maps to a non-empty message; a success resets it to empty.
     */
    var errorMessage = ObservableField("")
    var isProcessing = ObservableField(false)
    /**
     * Stays -1 until a successful sign-in sets one of the CodeCaptureActivity result codes.
     */
    var resultCode = MutableLiveData<Int>(-1)
    var exception = MutableLiveData<Exception?>(null)

    var isReAuthenticating = false
    /**
     * Holds the Job returned by WebApiLoginManager.login, so a sign-in in progress can be
     * cancelled through SignInCancelInterface.
     */
    override var loginJob: Job? = null
    private var context: Context
    /**
     * Built once on first use, so every sign-in attempt from this ViewModel reports to the same
     * callback object.
     */
    private val loginCallback by lazy {
        object : WebApiLoginManager.Callback {
            override fun onSignInSuccess(newAuthModel: AuthModel) {
                onSignSuccess(newAuthModel)
            }

            override fun onSignOutSuccess(loginData: LoginData) {
            }

            override fun onSignInCheckSuccess(loginData: LoginData) {
            }

            override fun onFail(e: Exception, loginData: LoginData?) {
                // LiveData.value may only be set on the main thread, so the failure handling is
                // posted to Dispatchers.Main.
                GlobalScope.launch(Dispatchers.Main) {
                    e.printStackTrace()

                    exception.value = e
                    isProcessing.set(false)

                    // An OTP-required error produces no message text and is reported only through
                    // the exception field.
                    val convertedErrMsg = if (e is WebApiException && e.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE) {
                        ""
                    }
                    else {
                        // For example, an HttpException with code 502 gives the error_conn_failed
                        // text followed by " [http 502]". A WebApiException whose error code is
                        // null gives an empty message, and any type not listed here gets the
                        // generic network message.
                        when (e) {
                            is WebApiException -> e.webApiErrorCode?.toString(context) ?: ""
                            is CertificateHostNotMatchException, is CertificateUntrustedException -> ""
                            is HttpException -> context.getString(R.string.error_conn_failed) + " [http " + e.code() + "]"
                            is CancellationException -> ""
                            is RelayException -> context.getString(R.string.error_connect_fail_relay_qc_id_fail)
                            is AuthInfoWebApi.AppVersionNotSupportException -> ""
                            else -> context.getString(R.string.error_connect_fail_network_qc)
                        }
                    }

                    errorMessage.set(convertedErrMsg)
                }
            }
        }
    }

    init {
        // The application context is kept, so this ViewModel holds no reference to an Activity.
        context = application.applicationContext
    }

    fun signInClick(view: View, otpCode: String? = null) {
        // Hide keyboard
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        this.isProcessing.set(true)
        // The composed URL must parse, because loginData.baseUrl is dereferenced with !! below. A
        // null address or account is turned into an empty string.
        val url = SynoURL.composeValidURL(address.get(), true, Constant.DSM_HTTP_PORT, Constant.DSM_HTTPS_PORT)
        // LoginData holds no password or OTP code (the first attempt passes a null code, a later
        // call the code the user entered); WebApiLoginManager.login, which would send them, is a TODO.
        val loginData = LoginData(AddressUtil.unifyAddress(address.get()), account.get() ?: "", true, url.url.toHttpUrlOrNull())

        val connectionManager = ConnectionManager(context, loginData.baseUrl!!, loginData.account, loginData.userInputAddress)
        val loginManager = WebApiLoginManager(context, connectionManager, loginData, loginCallback)
        loginJob = loginManager.login()
    }

    /**
     * addAuth runs on whatever thread delivered the callback, before the switch to the main
     * thread.
     */
    private fun onSignSuccess(authModel: AuthModel) {
        // Result code reported to the observer: 5889 when the auth was stored, 5893 otherwise
        val code = if (AuthRepository.addAuth(context, authModel)) {
            CodeCaptureActivity.RESULT_AUTH_ADDED
        } else {
            CodeCaptureActivity.RESULT_AUTH_UPDATED
        }

        // Listeners are notified and the error and processing state are cleared before resultCode
        // is set, so an observer of resultCode sees the final form state.
        GlobalScope.launch(Dispatchers.Main){
            AuthRepository.notifyDataUpdated()

            errorMessage.set("")
            isProcessing.set(false)
            resultCode.value = code
        }
    }
}
