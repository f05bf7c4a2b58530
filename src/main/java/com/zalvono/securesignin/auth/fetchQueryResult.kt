package com.zalvono.securesignin.auth

private suspend  fun fetchQueryResult(
    authModel: AuthModel,
    service: SignInRequestService
): SignInRequestService.QueryResult {
    return if (authModel.service == AuthService.C2) {
        service.getC2SignInRequest(authModel)
    } else {
        // Queried one after another: sign-in request, then e-mail status, then auth info
        val requestResult = service.getSignInRequest(authModel)
        val hasEmailSettings = service.getEmailStatus(authModel)
        val hasAuthInfo = service.getAuthInfo(authModel)
        // Any of the three being true makes hasRequest true, e.g. not updating and no e-mail
        // settings but auth info present still gives true.
        requestResult.copy(
            hasRequest = requestResult.isUpdating || hasEmailSettings || hasAuthInfo,
            hasAuth = hasAuthInfo
        )
    }
}
