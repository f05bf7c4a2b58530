/*
 * Carries a web API error with both this app's AppWebApiErrorCode and the library's
 * WebApiErrorCode. Each public constructor passes a message to the private one, then fills in both
 * mappings and the raw code. getMessage(context) uses the app's text when the app knows the code
 * and the library's text otherwise.
 */
package com.zalvono.securesignin.core.webapi

import android.content.Context
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException

/**
 * @property appWebApiErrorCode Specify the mobile app define error code
 */
open class AppWebApiException : WebApiException {

    // Specify the mobile app define error code
    var appWebApiErrorCode = AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN
        private set

    constructor(appWebApiErrorCode: AppWebApiErrorCode) : this(appWebApiErrorCode.toString()) {
        this.appWebApiErrorCode = appWebApiErrorCode
        // A temporary library exception built from the same number supplies the library's mapping.
        this.webApiErrorCode = WebApiException(appWebApiErrorCode.code).webApiErrorCode
        this.code = this.appWebApiErrorCode.code
    }

    constructor(code: Int) : this(getMessageByCode(code)) {
        this.appWebApiErrorCode = AppWebApiErrorCode.toErrorCode(code)
        this.webApiErrorCode = WebApiException(code).webApiErrorCode
        this.code = code
    }

    private constructor(detailMessage: String) : super(detailMessage)

    override fun getMessage(context: Context) = if (this.appWebApiErrorCode != AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN) {
        appWebApiErrorCode.toString(context, code)
    } else {
        super.getMessage(context)
    }

    companion object {
        /**
         * The app's name for the code comes first, then the library's. If neither knows the code,
         * the library's unknown text is followed by the number in brackets.
         */
        private fun getMessageByCode(code: Int): String {
            val codeA = AppWebApiErrorCode.toErrorCode(code)
            val codeB = WebApiErrorCode.toErrorCode(code)
            return when {
                codeA != AppWebApiErrorCode.WEBAPI_ERR_UNKNOWN -> codeA.toString()
                codeB != WebApiErrorCode.WEBAPI_ERR_UNKNOWN -> codeB.toString()
                else -> "$codeB [$code]"
            }
        }
    }
}
