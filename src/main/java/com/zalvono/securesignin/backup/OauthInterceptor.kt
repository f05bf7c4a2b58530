/*
 * Attaches a bearer access token, loaded from the stored OAuth state, to each outgoing OkHttp
 * request. If the server answers 401, it refreshes the token and retries once. Refresh runs under
 * a class-wide lock, and a thread that finds the stored token already changed by another thread
 * reuses that token instead of refreshing again. Refresh failures that look transient reach the
 * caller as a 500 response; other failures are recorded and the original 401 is returned.
 * refreshToken turns the callback-based refresh into a blocking call.
 */
package com.zalvono.securesignin.backup

import android.util.Log
import com.zalvono.securesignin.App
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.core.interfaces.LogInterface
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor class for setting auth header with bearer token for authorize network request.
 */
class OauthInterceptor : Interceptor, LogInterface {
    companion object {
        /**
         * A null token leaves the builder untouched, so no Authorization header is added.
         */
        fun setAuthHeader(builder: Request.Builder, token: String?) {
            if (token != null) {
                builder.header("Authorization", "Bearer $token")
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var token = OauthHelper.load(App.applicationContext).accessToken
        // With no stored token the call fails by throwing, before any network traffic.
        if (token == null) {
            throw InvalidAccessTokenException()
        }
        val builder = originalRequest.newBuilder()
        setAuthHeader(builder, token)
        val authRequest = builder.build()
        val response = chain.proceed(authRequest)
        // Only a 401 starts a refresh; every other status is passed back unchanged.
        if (response.code == 401) {
            Log.w(TAG, "401, start to refreshToken")
            // The lock is the class object, so it is shared by all interceptor instances.
            synchronized(OauthInterceptor::class) {
                val newOauthHelper = OauthHelper.load(App.applicationContext)
                // Reloading inside the lock picks up a token that another thread may have stored
                // while this one waited.
                val newToken = newOauthHelper.accessToken ?: return response
                // Equal tokens mean no one has refreshed since this request was sent, so this
                // thread refreshes; different tokens mean another thread already did, and its
                // token is reused.
                if (token == newToken) { // Only allow one thread refresh token
                    try {
                        token = refreshToken(newOauthHelper)
                    } catch (authorizationException: AuthorizationException) {
                        // These failure kinds are treated as temporary, so the caller sees a
                        // server error rather than an authorization failure.
                        if (authorizationException == AuthorizationException.GeneralErrors.NETWORK_ERROR ||
                            authorizationException == AuthorizationException.GeneralErrors.SERVER_ERROR ||
                            authorizationException == AuthorizationException.AuthorizationRequestErrors.SERVER_ERROR ||
                            authorizationException == AuthorizationException.AuthorizationRequestErrors.TEMPORARILY_UNAVAILABLE
                        ) {
                            val newResponseBuilder = response.newBuilder()
                            // Only the status code is rewritten; the headers and body of the 401
                            // response are kept.
                            newResponseBuilder.code(500) // temporary error
                            return newResponseBuilder.build()
                        }
                        FirebaseAnalyticsUtil.recordException(
                            authorizationException,
                            "Refresh failed, authorizationException code: ${authorizationException.code}"
                        )
                        return response
                    } catch (exception: Exception) {
                        FirebaseAnalyticsUtil.recordException(exception, "Refresh failed")
                        return response
                    }
                    // The refresh succeeded but returned no access token, so the 401 is returned
                    // and no retry is made.
                    if (token == null) {
                        return response
                    }
                } else {
                    token = newToken
                }
            }
            // The first response is closed before the chain is called again, which frees its
            // connection for the retry.
            response.close()
            val requestBuilder = authRequest.newBuilder()
            setAuthHeader(requestBuilder, token)
            // The retry happens only once, and its result is returned whatever its status.
            return chain.proceed(requestBuilder.build())
        }
        return response
    }

    private fun refreshToken(oauthHelper: OauthHelper): String? {
        // runBlocking holds the OkHttp worker thread until the refresh callback resumes the
        // coroutine.
        return runBlocking {
            val authState = suspendCoroutine<AuthState> { continuation ->
                oauthHelper.refreshToken { authState, ex ->
                    if (ex != null) {
                        // The error is rethrown out of runBlocking and reaches the catch blocks in
                        // intercept.
                        continuation.resumeWithException(ex)
                    } else if (authState != null) {
                        continuation.resume(authState)
                    } else {
                        continuation.resumeWithException(
                            IllegalStateException("authState and exception returned from refreshToken() are both null1")
                        )
                    }
                }
            }
            authState.accessToken
        }
    }
}
