/*
 * Subtype of AppWebApiException that is constructed only with its companion's WATCHED_CODE
 * constant.
 */
package com.zalvono.securesignin.core.webapi

class WebApiProcessLibException : AppWebApiException(WATCHED_CODE) {
    companion object {
        const val WATCHED_CODE = 111
    }
}
