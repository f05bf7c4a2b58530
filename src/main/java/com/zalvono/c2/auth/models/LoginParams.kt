package com.zalvono.c2.auth.models

/**
 * Extra parameters to web login.
 */
data class LoginParams(
    val scope: String? = null,
    val loginHint: String? = null,
    val viaRegister: Boolean = false,
    val callbackUrl: String? = null,
)
