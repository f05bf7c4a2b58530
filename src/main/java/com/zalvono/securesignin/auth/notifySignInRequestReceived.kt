/*
 * Hands a received sign-in request and its auth model to each listener registered on the service.
 */
package com.zalvono.securesignin.auth

internal suspend fun notifySignInRequestReceived(
    service: SignInRequestService,
    authModel: AuthModel,
    signInRequestVo: SignInVerdictWebApi.SignInRequestVo
) {
    service.listeners.forEach {
        it.onRequestReceived(authModel, signInRequestVo)
    }
}
