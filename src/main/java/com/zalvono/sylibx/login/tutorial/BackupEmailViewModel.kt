/*
 * Drives a screen that sets and verifies a backup email address. It talks to the server through
 * one lazily built ConnectionManager that carries an AuthResumeInterceptor. It reports results
 * only through LiveData and SingleLiveEvent fields. loadData fills the initial email, editability
 * and verify state, while setRescueEmail and sendVerificationEmail request a verification mail and
 * start a 30-second resend countdown. startPollStatus rechecks the server every five seconds until
 * an unverified address turns verified. onCleared stops the poll and the timer.
 */
package com.zalvono.sylibx.login.tutorial

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.sylibx.login.amfa.AmfaRepositry
import com.zalvono.sylibx.login.amfa.AmfaService
import com.zalvono.sylibx.login.amfa.R
import com.zalvono.sylibx.login.amfa.SingleLiveEvent
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupEmailViewModel(application: Application) : AndroidViewModel(application) {

    private var pollJob: Job? = null
    var countDownTimer: CountDownTimer? = null

    /**
     * Maps server error codes to string resources; several codes share one message.
     */
    enum class ErrorCode(val code: Int, private val resId: Int = 0) {
        WEBAPI_ERR_RESCUEEMAIL_DS_INTERNAL_ERR(9091, R.string.amfa_email_internal_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_CONNECTION_ERR(9092, R.string.amfa_email_network_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_PARAM_ERR(9093, R.string.amfa_email_internal_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_SEND_MAIL_ERR(9094, R.string.amfa_email_send_mail_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_MALFORMED_RESPONSE(9095, R.string.amfa_email_internal_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_DS_NOT_REGISTERED(9096, R.string.amfa_email_network_error),
        WEBAPI_ERR_RESCUEEMAIL_SNS_INTERNAL_ERR(9097, R.string.amfa_email_internal_error);

        companion object {
            /**
             * Linear search over all entries; returns null for any code not listed, so callers
             * must handle unknown codes themselves.
             */
            fun toErrorCode(code: Int): ErrorCode? {
                for (errCode in values()) {
                    if (errCode.code == code) {
                        return errCode
                    }
                }

                return null
            }
        }

        fun getMessage(context: Context): String {
            // The resource text may hold a "{0}" placeholder, which is filled with the numeric
            // code; text without it is returned unchanged.
            return context.getString(resId).replace("{0}", code.toString())
        }
    }

    enum class VerifyState {
        NOT_CONFIGURED,
        UNVERIFIED,
        VERIFIED,
    }

    companion object {
        /**
         * Delay between poll requests, counted after each request finishes, so the real period is
         * 5 s plus request time.
         */
        const val POLLING_INTERVAL_MILL_SECS = 5000L
        const val COUNT_DOWN_SECS = 30
    }

    /**
     * Each field is posted from background coroutines with postValue, so observers see values on
     * the main thread, possibly coalesced.
     */
    var email: MutableLiveData<String?> = MutableLiveData("")
    var verifyState: MutableLiveData<VerifyState?> = MutableLiveData(null)
    var toastMsg: SingleLiveEvent<String> = SingleLiveEvent("")
    var isEmailDisabled = MutableLiveData(false)
    var initException: SingleLiveEvent<Exception?> = SingleLiveEvent(null)
    var exception: SingleLiveEvent<Exception?> = SingleLiveEvent(null)
    var isLoading: MutableLiveData<Boolean?> = MutableLiveData(null)
    var countDownSec: MutableLiveData<Int> = MutableLiveData(COUNT_DOWN_SECS)
    var isCountDowning: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Built on first use, which happens inside an IO coroutine, so its IllegalStateExceptions end
     * up in that coroutine's catch block; a failed initializer is retried on the next access.
     */
    private val connectionManager: ConnectionManager by lazy { createConnectionManager() }
    private val context: Context
        get() = getApplication()


    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BackupEmailViewModel(application) as T
        }
    }

    private fun createConnectionManager(): ConnectionManager {
        // Requires a tutorial entry and noise data to exist; either missing aborts construction.
        val amfaForTutorial = AmfaRepositry(context).getAmfaForTutorial() ?: throw IllegalStateException("No Amfa for tutorial, please call TutorialActivity.checkAndShowAmfaTutorialActivity() to check")
        val noiseData = AmfaService.noiseDataGetter?.invoke(amfaForTutorial) ?: throw IllegalStateException("Failed to create connection manager, noise data might be null")
        val name = SynoLoginUtil.getAuthSessionName(context)

        // The interceptor is given the manager itself, so it can reuse this connection to resume
        // the auth session.
        return ConnectionManager(context, amfaForTutorial.url.require(), amfaForTutorial.account, amfaForTutorial.userInputAddress).apply {
            addInterceptor(
                AuthResumeInterceptor(this, amfaForTutorial.account, noiseData, name)
            )
        }
    }

    fun loadData() {
        isLoading.postValue(true)
        // Any failure, including building connectionManager, is reported through initException
        // rather than exception, separating load errors from action errors.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                connectionManager.queryAllAsync()

                // The three requests are started before any await, so they run concurrently; they
                // are then awaited and validated in order, and the first invalid result throws.
                val userDeferred = NormalUserWebApi.getAsync(connectionManager)
                val sessionOptionDeferred = DesktopInitDataWebApi.getAsync(connectionManager)
                val rescueEmailDeferred = RescueEmailApi.getAsync(connectionManager)

                val userRet = userDeferred.await()
                connectionManager.validate(userRet)
                val normalUser = userRet.data
                val sessionOptionRet = sessionOptionDeferred.await()
                connectionManager.validate(sessionOptionRet)
                val sessionOption = sessionOptionRet.data
                val rescueEmailRet = rescueEmailDeferred.await()
                connectionManager.validate(rescueEmailRet)
                val rescueEmail = rescueEmailRet.data

                email.postValue(normalUser.email)
                // The email is editable only when the user is editable and the session auth type
                // is not "ldap"; for example, editable=true with "ldap" disables the field.
                isEmailDisabled.postValue(!(normalUser.editable && sessionOption.session.authType != "ldap"))
                verifyState.postValue(if (rescueEmail.verified) VerifyState.VERIFIED else VerifyState.UNVERIFIED)
            } catch (e: Exception) {
                e.printStackTrace()
                initException.postValue(e)
            } finally {
                isLoading.postValue(false)
            }
        }
    }

    fun startPollStatus() {
        // Only one poll loop runs at a time; a second call while polling does nothing.
        if (pollJob != null) return

        pollJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                while (true) {
                    try {
                        // Request errors are printed and swallowed so the loop keeps polling.
                        val rescueEmailRet = RescueEmailApi.getAsync(connectionManager).await()
                        connectionManager.validate(rescueEmailRet)
                        val rescueEmail = rescueEmailRet.data

                        // Only a change from UNVERIFIED to VERIFIED triggers the toast; when the
                        // state is still null or already VERIFIED, the result is ignored.
                        if (verifyState.value == VerifyState.UNVERIFIED &&
                            rescueEmail.verified
                        ) {
                            toastMsg.postValue(context.getString(R.string.amfa_email_msg_verified))
                            verifyState.postValue(VerifyState.VERIFIED)
                            // This cancels the running job itself, so the following delay throws
                            // cancellation and ends the loop.
                            stopPollStatus()
                            stopCountDown()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    delay(POLLING_INTERVAL_MILL_SECS)

                    // Also catches cancellation that did not surface through delay.
                    if (!isActive) break
                }
            }
        }
    }

    fun stopPollStatus() {
        pollJob?.cancel()
        pollJob = null
    }

    fun setRescueEmail(email: String) {
        isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val setRet = NormalUserWebApi.setEmailAsync(connectionManager, email).await()
                connectionManager.validate(setRet)
                // force=true skips the countdown guard, so changing the address always sends a new
                // mail even during a countdown.
                doSendVerificationEmail(true)
            } catch (e: Exception) {
                e.printStackTrace()
                exception.postValue(e)
            } finally {
                isLoading.postValue(false)
            }
        }
    }

    fun sendVerificationEmail() {
        viewModelScope.launch(Dispatchers.IO) {
            doSendVerificationEmail()
        }
    }

    private suspend fun doSendVerificationEmail(force: Boolean = false) {
        // While counting down, the user gets a toast with the remaining seconds instead of a new
        // request, e.g. "{0}" becomes 17.
        if (!force && isCountDowning.value == true) {
            val msg = context.getString(R.string.amfa_email_msg_try_again)
                .replace("{0}", countDownSec.value.toString())
            toastMsg.postValue(msg)
            return
        }

        isLoading.postValue(true)
        try {
            val verifyRet = RescueEmailApi.verifyAsync(connectionManager).await()
            connectionManager.validate(verifyRet)
            toastMsg.postValue(context.getString(R.string.amfa_email_msg_verification_sent))
            // startCountDown sets LiveData with setValue and creates a CountDownTimer, both of
            // which need the main thread.
            withContext(Dispatchers.Main) {
                startCountDown()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            exception.postValue(e)
            withContext(Dispatchers.Main) {
                // A failed send also clears any running countdown, letting the user retry at once.
                stopCountDown()
            }
        } finally {
            isLoading.postValue(false)
        }
    }

    private fun startCountDown() {
        // Restarting replaces any running timer so two timers never post at once.
        countDownTimer?.cancel()
        isCountDowning.value = true
        // Counts 30 s in 1 s ticks; a tick at 29,400 ms left posts 29 because of integer division.
        countDownTimer = object : CountDownTimer(COUNT_DOWN_SECS * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownSec.postValue((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                countDownSec.postValue(0)
                isCountDowning.postValue(false)
            }
        }
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        countDownTimer?.cancel()
        // cancel does not call onFinish, so it is called by hand to reset countDownSec to 0 and
        // isCountDowning to false.
        countDownTimer?.onFinish()
        countDownTimer = null
    }

    override fun onCleared() {
        stopPollStatus()
        // Cancels without onFinish, since no observer remains to need the reset values.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }
}
