/*
 * Backs the backup email screen: it loads the account's address, editability and verification
 * status from the server, lets the user change the address or request a verification mail, and
 * polls until the address is verified. Requests run on the IO dispatcher through one lazily built
 * connection, and every result is exposed as LiveData for the view. State moves through
 * verifyState, which updateVerifyState recomputes from each rescue email reply. A 30 second
 * countdown throttles verification mails, and a separate 3 second timer clears the transient
 * message.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.ConnectionManagerExt
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.DSMAuthClient
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.loginlog.NormalUserWebApi
import com.zalvono.securesignin.rescueemail.InitDataApi
import com.zalvono.securesignin.rescueemail.RescueEmailApi
import com.zalvono.securesignin.ui.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupEmailViewModel(application: Application, val authModel: AuthModel) :
    AndroidViewModel(application) {
    
    /**
     * Every public method that reaches this connection returns early for the C2 service, so the
     * exception thrown for C2 is not reached through them.
     */
    private val conn by lazy {
        when (authModel.service) {
            AuthService.C2 -> throw IllegalStateException("C2 not support backup email")
            else -> DSMAuthClient.build(context, authModel, 30).getConnectionManager() as AppConnectionManager
        }
    }
    
    /**
     * When no address is configured this holds the localized "not configured" text rather than an
     * empty string, and updateVerifyState treats either as NOT_CONFIGURED.
     */
    var email: MutableLiveData<String> = MutableLiveData("")
    var verifyState: MutableLiveData<AuthModel.EmailVerifyState?> = MutableLiveData(null)
    var toastMsg: MutableLiveData<String> = MutableLiveData("")
    var isEmailDisabled: MutableLiveData<Boolean> = MutableLiveData(false)
    var needShowWarning: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Errors go out as one-shot events, so an error is delivered once and not shown again when the
     * view re-subscribes.
     */
    var exception: SingleLiveEvent<Exception?> = SingleLiveEvent(null)
    var isLoading: MutableLiveData<Boolean?> = MutableLiveData(null)
    var isProcessing: MutableLiveData<Boolean?> = MutableLiveData(null)
    /**
     * Remaining seconds of the resend countdown, or null before any countdown has started.
     */
    var countDownSec: MutableLiveData<Int?> = MutableLiveData(null)
    var isCountDowning: MutableLiveData<Boolean> = MutableLiveData(false)

    private var countDownTimer: CountDownTimer? = null
    private var toastCountDownTimer: CountDownTimer? = null
    
    private val context: Context get() = getApplication<Application>()
    
    /**
     * Starts from the state cached in authModel, so the screen shows something before loadData
     * returns; the warning appears unless the address is verified or the user has already clicked
     * the email entry.
     */
    init {
        verifyState.value = authModel.emailVerifyState
        needShowWarning.postValue(verifyState.value != AuthModel.EmailVerifyState.VERIFIED && !authModel.isUserClickedEmail)
    }
    
    // A simple Factory that we can use to instantiate our ViewModel.
    class Factory(private val application: Application, private val authModel: AuthModel): ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a BackupEmailViewModel from the stored application
         * and authModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BackupEmailViewModel(application, authModel) as T
        }
    }
    
    fun loadData() {
        if (authModel.service == AuthService.C2) return
        isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                with(ConnectionManagerExt) { conn.checkAndQueryAllForSecureSignInAsync() }
                
                // On a server without the rescue email API nothing is updated, but the finally
                // block still clears the loading flag.
                if (conn.containApi("SYNO.Auth.RescueEmail")) {
                    // All three requests are started before any await, so they run concurrently;
                    // an invalid reply from any of them ends in the catch block and none of the
                    // results is applied.
                    val normalUserFuture = NormalUserWebApi.getAsync(conn)
                    val initDataFuture = InitDataApi.getAsync(conn)
                    val rescueEmailFuture = RescueEmailApi.getAsync(conn)
                    
                    val normalUser = normalUserFuture.await().run {
                        conn.validate(this)
                        data
                    }
                    
                    val initData = initDataFuture.await().run {
                        conn.validate(this)
                        data
                    }
                    
                    val rescueEmail = rescueEmailFuture.await().run {
                        conn.validate(this)
                        data
                    }
                    
                    withContext(Dispatchers.Main) {
                        synchronized(this) {
                            // An empty address from the server is shown as the localized "not
                            // configured" text.
                            email.value = normalUser.email.takeIf { it.isNotEmpty() } ?: context.getString(R.string.backup_email_not_configured)
                            // The address cannot be edited when the server says so or when the
                            // session was authenticated through LDAP.
                            isEmailDisabled.value = !normalUser.editable || (initData.session.authType == "ldap")
                            updateVerifyState(rescueEmail)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                exception.postValue(e)
            } finally {
                isLoading.postValue(false)
                // Recomputed after every load, whether it succeeded or failed, using the same rule
                // as the init block.
                needShowWarning.postValue(verifyState.value != AuthModel.EmailVerifyState.VERIFIED && !authModel.isUserClickedEmail)
            }
        }
    }
    
    private var pollJob: Job? = null
    
    fun startPollStatus() {
        if (authModel.service == AuthService.C2) return
        // Calling this again while a poll is running does nothing, so only one polling loop exists
        // at a time.
        if (pollJob != null) return
        pollJob = viewModelScope.launch(Dispatchers.IO) {
            do {
                // Waits before each request, so the first poll happens five seconds after the
                // start rather than immediately.
                delay(5000)
                try {
                    RescueEmailApi.getAsync(conn).await().run {
                        conn.validate(this)
                        withContext(Dispatchers.Main) {
                            updateVerifyState(this@run.data)
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only logged, so a failed request does not end the polling; the
                    // loop stops only when the job is cancelled.
                    e.printStackTrace()
                }
            } while (isActive)
        }
    }
    
    fun stopPollStatus() {
        pollJob?.cancel()
        pollJob = null
    }
    
    private fun updateVerifyState(rescueEmail: RescueEmailApi.RescueEmailVo) {
        // The success message and analytics event fire only on a change from UNVERIFIED to
        // verified; for example, a poll that returns verified while the state is already VERIFIED
        // or NOT_CONFIGURED posts no message.
        if (verifyState.value == AuthModel.EmailVerifyState.UNVERIFIED && rescueEmail.verified) {
            val toast = context.getString(R.string.backup_email_msg_verified)
            showCustomToast(toast)
            FirebaseAnalyticsUtil.logRescueEmailVerifiedEvent()
        }
        verifyState.postValue(
            when {
                rescueEmail.verified -> AuthModel.EmailVerifyState.VERIFIED
                email.value.isNullOrEmpty() || email.value == context.getString(R.string.backup_email_not_configured) -> AuthModel.EmailVerifyState.NOT_CONFIGURED
                else -> AuthModel.EmailVerifyState.UNVERIFIED
            }
        )
    }
    
    fun setRescueEmail(email: String) {
        if (authModel.service == AuthService.C2) return
        isProcessing.postValue(true)
        // Set at once on the calling thread, so the view shows the new address before the server
        // replies.
        this.email.value = email
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val future = NormalUserWebApi.setEmailAsync(conn, email)
                future.await().run { conn.validate(this) }
                // The screen shows the server's state of the new address, which may wait for its verification.
                loadData()
            } catch (e: Exception) {
                e.printStackTrace()
                exception.postValue(e)
            } finally {
                // Ends any running resend countdown, so a verification mail can be requested right
                // away for the new address.
                if (isCountDowning.value == true) {
                    stopCountDown()
                }
                // An empty address clears the backup email; the screen then shows "not configured"
                // without waiting for the reload.
                if (email.isEmpty()) {
                    this@BackupEmailViewModel.email.postValue(context.getString(R.string.backup_email_not_configured))
                    verifyState.postValue(AuthModel.EmailVerifyState.NOT_CONFIGURED)
                }
                isProcessing.postValue(false)
            }
        }
    }
    
    fun sendVerificationEmail() {
        if (authModel.service == AuthService.C2) return
        // While the countdown runs, further requests are ignored; this keeps to one verification
        // mail per 30 seconds.
        if (isCountDowning.value == true) return
        isProcessing.postValue(true)
        // The countdown starts before the request is sent, so a second tap during the request is
        // also blocked.
        startCountDown()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val future = RescueEmailApi.verifyAsync(conn)
                future.await().run {
                    conn.validate(this)
                    withContext(Dispatchers.Main) {
                        val msg = context.getString(R.string.backup_email_msg_verification_sent)
                        showCustomToast(msg)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                exception.postValue(e)
                // On failure the countdown is cut short so the user can retry at once.
                stopCountDown()
            } finally {
                isProcessing.postValue(false)
            }
        }
    }
    
    private fun startCountDown() {
        isCountDowning.postValue(true)
        countDownTimer = object : CountDownTimer(30 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 29,800 ms left is shown as 29.
                countDownSec.postValue((millisUntilFinished / 1000).toInt())
            }
            override fun onFinish() {
                countDownSec.postValue(0)
                isCountDowning.postValue(false)
            }
        }.start()
    }
    
    private fun stopCountDown() {
        countDownTimer?.cancel()
        // Cancelling does not call onFinish, so it is called by hand to reset countDownSec to 0
        // and isCountDowning to false.
        countDownTimer?.onFinish()
        countDownTimer = null
    }
    
    private fun showCustomToast(toast: String) {
        toastMsg.postValue(toast)
        // Replacing the previous timer gives the newest message a full three seconds before it is
        // cleared to an empty string.
        toastCountDownTimer?.cancel()
        toastCountDownTimer = object : CountDownTimer(3000, 3000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                toastMsg.postValue("")
            }
        }.start()
    }
    
    override fun onCleared() {
        super.onCleared()
        // The timers are not bound to viewModelScope, so they are cancelled here to stop posting
        // after the ViewModel is cleared; the coroutine jobs end with viewModelScope.
        countDownTimer?.cancel()
        toastCountDownTimer?.cancel()
    }
}
