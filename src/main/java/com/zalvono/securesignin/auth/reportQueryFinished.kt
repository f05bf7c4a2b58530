/*
 * Tells the one-shot finish listener whether any request was seen, then clears it so it fires
 * once.
 */
package com.zalvono.securesignin.auth

import kotlin.jvm.internal.Ref

internal suspend fun reportQueryFinished(
    service: SignInRequestService,
    hasRequest: Ref.BooleanRef
) {
    service.onQueryFinishListener?.let {
        it.onQueryFinished(hasRequest.element)
        service.onQueryFinishListener = null
    }
}
