/*
 * Defines the base parser contract and the error categories parsers report through
 * InvalidCodeException, plus their mapping to string resources.
 */
package com.zalvono.securesignin.capture

import android.net.Uri
import com.zalvono.securesignin.R

abstract class CodeParser {

    abstract fun parse(uri: Uri)

    enum class CodeError {
        NOT_OTP_SCHEME,
        NOT_SUPPORT_TYPE,
        INVALID_FORMAT
    }

    /**
     * Thrown without a category, it reports NOT_SUPPORT_TYPE, so callers omitting codeError get
     * the unsupported-type message.
     */
    class InvalidCodeException(
        msg: String = "Invalid QR code",
        val codeError: CodeError = CodeError.NOT_SUPPORT_TYPE,
        cause: Throwable? = null,
    ) : IllegalArgumentException(msg, cause)

    companion object {
        fun getStringRes(codeError: CodeError) = when (codeError) {
            CodeError.NOT_OTP_SCHEME -> R.string.capture_msg_unknown_format
            CodeError.NOT_SUPPORT_TYPE -> R.string.capture_msg_otp_type_not_support
            else -> R.string.capture_msg_invalid_format
        }
    }
}
