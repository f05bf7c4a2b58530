/*
 * Carries a server error as an IOException holding both the mapped entry and the raw code, so
 * codes without an entry keep their number for display.
 */
package com.zalvono.sylibx.webapi.throwable

import android.content.Context
import com.zalvono.securesignin.core.R
import java.io.IOException

open class WebApiException : IOException {

    var webApiErrorCode: WebApiErrorCode = WebApiErrorCode.WEBAPI_ERR_UNKNOWN

    /**
     * The raw error code of the server, kept even when it has no entry in WebApiErrorCode.
     */
    var code: Int = WebApiErrorCode.WEBAPI_ERR_UNKNOWN.code

    constructor(message: String) : super(message)

    constructor(errorCode: WebApiErrorCode) : this(errorCode.toString()) {
        webApiErrorCode = errorCode
        code = errorCode.code
    }

    /**
     * For 9999 the entry becomes WEBAPI_ERR_UNKNOWN while code stays 9999.
     */
    constructor(errorCode: Int) : this(WebApiErrorCode.toErrorCode(errorCode)) {
        code = errorCode
    }

    open fun getMessage(context: Context): String {
        // Catches exactly that case and shows the system error with the raw code.
        return if (webApiErrorCode == WebApiErrorCode.WEBAPI_ERR_UNKNOWN && code != webApiErrorCode.code) {
            context.getString(R.string.error_system) + " [" + code + "]"
        } else webApiErrorCode.toString(context)
    }
}
