/*
 * An IOException that carries a WebApiErrorCode, built either from an enum constant or from a raw
 * server code. Its message is the enum's plain toString. Its own toString gives localized text and
 * keeps the raw number when the code mapped to WEBAPI_ERR_UNKNOWN.
 */
package com.zalvono.securesignin.webapi

import com.zalvono.securesignin.App
import com.zalvono.securesignin.R
import java.io.IOException

class WebApiException : IOException {
    var webApiErrorCode: WebApiErrorCode = WebApiErrorCode.WEBAPI_ERR_UNKNOWN
        protected set
    private var unknownCode: Int? = null

    private constructor(message: String) : super(message)

    constructor(errorCode: WebApiErrorCode) : this(errorCode.toString()) {
        webApiErrorCode = errorCode
    }

    /**
     * Passing 999 stores 999, so toString shows the system error text with " [999]". Passing 100
     * also maps to UNKNOWN, so it shows "[100]" too.
     */
    constructor(unknownCode: Int) : this(WebApiErrorCode.toErrorCode(unknownCode)) {
        // For unknown webapi error code, we store and show it to user.
        if (webApiErrorCode == WebApiErrorCode.WEBAPI_ERR_UNKNOWN) {
            this.unknownCode = unknownCode
        }
    }

    override fun toString(): String =
        if (unknownCode != null)
            App.getApplicationContext().getString(R.string.error_system) + " [$unknownCode]"
        else
            webApiErrorCode.toString(App.getApplicationContext())
}
