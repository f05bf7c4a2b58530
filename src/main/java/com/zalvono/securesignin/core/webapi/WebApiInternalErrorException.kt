/*
 * Exception type whose only behavior is handing the fixed WATCHED_CODE value to the
 * AppWebApiException constructor.
 */
package com.zalvono.securesignin.core.webapi

class WebApiInternalErrorException : AppWebApiException(WATCHED_CODE) {
    companion object {
        const val WATCHED_CODE = 117
    }
}
