/*
 * Reports a finished query with no request, then detaches the one-shot listener.
 */
package com.zalvono.securesignin.auth

internal suspend fun clearQueryFinishListener(service: SignInRequestService) {
    service.onQueryFinishListener?.let {
        it.onQueryFinished(false)
        service.onQueryFinishListener = null
    }
}
