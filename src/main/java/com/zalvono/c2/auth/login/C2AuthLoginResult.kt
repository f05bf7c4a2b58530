package com.zalvono.c2.auth.login

sealed interface C2AuthLoginResult {

    object Unknown : C2AuthLoginResult
    object Cancelled : C2AuthLoginResult

    data class Success(
        val token: String,
        val loginState: C2AuthLoginState
    ) : C2AuthLoginResult

    /**
     * Both fields are optional, so either, both or neither may be set.
     */
    data class Failure(
        val message: String? = null,
        val throwable: Throwable? = null
    ) : C2AuthLoginResult
}
