package com.zalvono.securesignin.auth

internal suspend fun fetchQueryResult(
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
        // A change to any of the three is saved; only an auth info change needs a backup.
        requestResult.copy(
            isUpdating = requestResult.isUpdating || hasEmailSettings || hasAuthInfo,
            isUpdatingForBackup = hasAuthInfo
        )
    }
}
