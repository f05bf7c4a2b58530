package com.zalvono.sylibx.login.model

import com.zalvono.sylibx.login.codeauth.NoiseData
import okhttp3.HttpUrl

/**
 * One sign-in: the address as typed, the account, and, once the server answered, the URL that
 * answered. [noise] holds the session keys of a code sign-in.
 */
class LoginData(
    address: String,
    override val account: String,
    val rememberMe: Boolean,
    url: HttpUrl? = null,
    var noise: NoiseData? = null
) : ConnectionInfoProvider {
    override val userInputAddress: String = address
    var baseUrl: HttpUrl? = url

    /** Unknown URLs count as HTTPS, the only protocol the sign-in tries by default. */
    override val isHttps: Boolean
        get() = baseUrl?.isHttps ?: true
}
