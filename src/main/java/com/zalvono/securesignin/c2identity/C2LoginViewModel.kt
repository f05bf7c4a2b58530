/*
 * Runs a QR-code sign-in against a C2 host on the IO dispatcher and reports the outcome through
 * LiveData. loginByCode builds a C2ConnectionManager for the scanned URL, logs in with the code
 * and the manager's exported public key, and stores the returned access token on the manager. It
 * then registers through C2IdentityAuthClient and saves the result with AuthRepository. Observers
 * read one of three outputs: resultCode on success, exception on failure, or the isLoginCancel
 * flag when the coroutine is cancelled.
 */
package com.zalvono.securesignin.c2identity

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylibx.login.ui.SingleLiveEvent
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl

class C2LoginViewModel(application: Application) : BaseLoginViewModel(application) {
    private fun getContext(): Context {
        return getApplication()
    }

    /**
     * Stays null until a login succeeds, then holds RESULT_AUTH_ADDED or RESULT_AUTH_UPDATED.
     */
    val resultCode = MutableLiveData<Int?>(null)

    var exception = SingleLiveEvent<Exception?>(null)

    private val isLoginCancel: MutableLiveData<Boolean> = SingleLiveEvent(false)

    fun isLoginCancel(): MutableLiveData<Boolean> {
        return isLoginCancel
    }

    // scan qr code
    private var isFromQRCode = false

    fun loginByCode(
        url: String,
        id: String,
        code: String,
        account: String,
        tenant: String,
        reset: String
    ): Job {
        isFromQRCode = true
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val hostUrl = url.toHttpUrl()
                val manager = C2ConnectionManager(getContext(), hostUrl)
                val client = C2IdentityAuthClient(manager)
                val response =
                    C2IdentityWebApi.loginAsync(manager, code, manager.publicKeyExported, tenant)
                        .await()
                // Validation runs before the body is read; a null body makes the !! below throw,
                // which lands in the generic catch and is posted to exception.
                manager.validate(response)
                val vo = response.body()!!
                manager.setAccessToken(vo.accessToken)
                // Registration uses the token from the login response; the analytics event is
                // logged only after it returns without throwing.
                val addModel = client.register(
                    getContext(),
                    vo.accessToken,
                    account,
                    id,
                    reset,
                    tenant
                )
                FirebaseAnalyticsUtil.logAuthRegisterEvent(true, true, AuthService.C2)
                val resultCode = if (AuthRepository.addAuth(getContext(), addModel)) {
                    // success
                    CodeCaptureActivity.RESULT_AUTH_ADDED
                } else {
                    // update this account only since account already exists
                    CodeCaptureActivity.RESULT_AUTH_UPDATED
                }
                // Qualified because the local resultCode above shadows the LiveData property;
                // postValue is used since this runs off the main thread.
                this@C2LoginViewModel.resultCode.postValue(resultCode)
            } catch (ce: CancellationException) {
                // Cancellation is caught before Exception so that a cancelled job reports through
                // isLoginCancel rather than through exception.
                isLoginCancel.postValue(true)
            } catch (e: Exception) {
                e.printStackTrace()
                exception.postValue(e)
            }
        }
    }
}
