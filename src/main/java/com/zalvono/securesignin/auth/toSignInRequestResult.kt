/*
 * Wraps a query result with its job and updates the shared request flag.
 */
package com.zalvono.securesignin.auth

import kotlin.jvm.internal.Ref

internal suspend fun toSignInRequestResult(
    result: SignInRequestService.QueryResult,
    hasRequest: Ref.BooleanRef,
    job: SignInRequestService.SignInRequestJob
): SignInRequestService.SignInRequestResult {
    // Once any result has a request, the flag stays true, even if later results are empty.
    hasRequest.element = hasRequest.element || result.hasRequest
    return SignInRequestService.SignInRequestResult(result, job)
}
