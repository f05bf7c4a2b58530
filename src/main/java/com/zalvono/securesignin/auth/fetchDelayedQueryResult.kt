/*
 * Waits one polling interval, then queries the sign-in request for the model.
 */
package com.zalvono.securesignin.auth

import com.zalvono.securesignin.Constant
import kotlinx.coroutines.delay

internal suspend fun fetchDelayedQueryResult(
    authModel: AuthModel,
    service: SignInRequestService
): SignInRequestService.QueryResult {
    delay(Constant.REQUEST_POLLING_INTERVAL)
    // C2 models use the C2 query; every other service uses the regular one.
    return if (authModel.service == AuthService.C2) {
        service.getC2SignInRequest(authModel)
    } else {
        service.getSignInRequest(authModel)
    }
}
