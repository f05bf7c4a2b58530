package com.zalvono.c2.auth.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Wraps every non-IOException thrown further down the chain into a [WrappedIOException],
 * so that only IOExceptions leave this interceptor.
 */
internal class IOExceptionWrappingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: Throwable) {
        // IOExceptions pass through unchanged; anything else, including Errors, is wrapped so
        // callers only ever see IOException.
        throw (e as? IOException) ?: WrappedIOException(e)
    }
}
