/*
 * Passes a received C2 sign-in request and its auth model to each listener registered on the
 * service.
 */
package com.zalvono.securesignin.auth

internal suspend fun notifyC2SignInRequestReceived(
    service: SignInRequestService,
    authModel: AuthModel,
    signInRequestVo: SignInVerdictWebApi.SignInRequestVo
) {
    service.listeners.forEach {
        it.onRequestReceived(authModel, signInRequestVo)
    }
}
