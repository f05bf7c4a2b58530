/*
 * Holds the addresses and client details of a code sign-in and builds the URI where its sign-in
 * page opens. That URI is realUrl with the session, force flags and optional account and OTP URL
 * as query parameters.
 */
package com.zalvono.sylibx.login.codeauth

import android.net.Uri
import okhttp3.HttpUrl

data class CodeAuthConfig(
    val address: String,
    val baseUrl: HttpUrl,
    val realUrl: HttpUrl,
    val clientId: String,
    val redirectUri: String,
    val session: String,
    val account: String? = null,
    val otpUrl: String? = null
) {
    fun getEndPointUri(): Uri {
        val host = realUrl.toString()
        // Parameters are appended to any path and query that realUrl already has.
        val builder = Uri.parse(host).buildUpon().apply {
            appendQueryParameter("forceDesktop", "1")
            appendQueryParameter("session", session)
            appendQueryParameter("force_login", "yes")
            // A null or blank account or otpUrl is left out entirely rather than sent empty.
            if (!account.isNullOrBlank()) {
                appendQueryParameter("account", account)
            }
            if (!otpUrl.isNullOrBlank()) {
                appendQueryParameter("otp_url", otpUrl)
            }
        }
        return builder.build()
    }
}
