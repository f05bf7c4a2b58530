package com.zalvono.securesignin.ui.otp

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.R
import com.zalvono.securesignin.capture.CodeParser
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository

/**
 * Adds a TOTP entry from a typed account name and secret key. The outcome is posted to
 * [addResult] as the result code OtpAddActivity returns.
 */
class OtpAddViewModel(application: Application) : AndroidViewModel(application) {
    val account = ObservableField("")
    val secret = ObservableField("")
    val errorMessage = ObservableField("")
    val isProcessing = ObservableField(false)
    val addResult = MutableLiveData<Int>()

    private val context get() = getApplication<Application>()

    fun addOtp() {
        val input = secret.get().orEmpty()
        val secretKey = try {
            if (input.isBlank()) {
                errorMessage.set(context.getString(R.string.otp_add_error_empty_key))
                return
            }
            OtpCodeParser.validateSecretKey(input, isStrict = true)
        } catch (e: CodeParser.InvalidCodeException) {
            errorMessage.set(context.getString(R.string.otp_add_error_invalid_key))
            return
        }
        if (OtpRepository.size >= MAX_OTP_COUNT) {
            errorMessage.set(context.getString(R.string.otp_add_error_exceed_max))
            return
        }

        errorMessage.set("")
        isProcessing.set(true)
        val otpData = OtpData(name = "", label = account.get().orEmpty().trim(), issuer = "", secret = secretKey)
        val result = OtpRepository.addOtp(context, otpData)
        isProcessing.set(false)
        addResult.value = when (result) {
            OtpRepository.RESULT_ADDED -> RESULT_OTP_ADDED
            OtpRepository.RESULT_UPDATED -> RESULT_OTP_UPDATED
            else -> RESULT_OTP_DUPLICATED
        }
    }

    companion object {
        const val RESULT_OTP_ADDED = 20496
        const val RESULT_OTP_DUPLICATED = 20497
        const val RESULT_OTP_UPDATED = 20498
        const val MAX_OTP_COUNT = 500
    }
}
