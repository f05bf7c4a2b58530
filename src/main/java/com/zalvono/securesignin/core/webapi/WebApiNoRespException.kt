/*
 * An AppWebApiException subtype that carries the fixed WATCHED_CODE and takes no constructor
 * arguments.
 */
package com.zalvono.securesignin.core.webapi

class WebApiNoRespException : AppWebApiException(WATCHED_CODE) {
    companion object {
        const val WATCHED_CODE = 20000
    }
}
