package com.zalvono.securesignin.core.webapi

import com.zalvono.securesignin.core.CoreModule
import com.zalvono.securesignin.core.R
import java.io.IOException

class WebApiException : IOException {

    var webApiErrorCode: WebApiErrorCode = WebApiErrorCode.WEBAPI_ERR_UNKNOWN
        protected set

    /**
     * unknownCode denotes error code
     * for WEBAPI error code that has not defined in WebApiErrorCode
     */
    private var unknownCode: Int? = null

    private constructor(message: String) : super(message)

    constructor(errorCode: WebApiErrorCode) : this(errorCode.toString()) {
        webApiErrorCode = errorCode
    }

    /**
     * Unmatched codes map to WEBAPI_ERR_UNKNOWN, so the raw number is kept to display, e.g. 999
     * gives the error_system text plus " [999]".
     */
    constructor(errorCode: Int) : this(WebApiErrorCode.toErrorCode(errorCode)) {
        if (webApiErrorCode == WebApiErrorCode.WEBAPI_ERR_UNKNOWN) {
            unknownCode = errorCode
        }
    }

    override fun toString(): String {
        // Needs the application context from CoreModule to resolve localized strings.
        val context = CoreModule.getApplicationContext()
        return if (unknownCode != null) {
            context.getString(R.string.error_system) + " [" + unknownCode!! + "]"
        } else webApiErrorCode.toString(context)
    }
}
