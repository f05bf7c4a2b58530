package com.zalvono.c2.auth.interceptors

import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import com.zalvono.c2.auth.models.CPT2ErrorResponse
import com.zalvono.c2.auth.models.InvalidDateStringErrorResponse
import com.zalvono.c2.auth.models.InvalidDateStringInfo
import com.zalvono.c2.auth.models.InvalidDateStringResponseData
import com.zalvono.c2.auth.utils.moshi
import okhttp3.Interceptor
import okhttp3.Response
import kotlin.time.Duration.Companion.seconds

/** Maximum limit for peeking the response body size (1MB). */
private const val PEEK_LIMIT = 1024L * 1024L

/**
 * Interceptor to handle invalid date string responses and manage the time variable for subsequent requests.
 *
 * @property storageProvider Provider for storing and retrieving authentication-related data.
 */
internal class InvalidDateStringInterceptor(private val storageProvider: C2AuthStorageProvider) : Interceptor {
    /**
     * Intercepts the HTTP request and handles invalid date string responses.
     * If an invalid date string is detected, it retries the request with the appropriate time variable.
     *
     * @param chain The interceptor chain.
     * @return The HTTP response.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // The first attempt reuses a stored time variable, if any.
        var res = proceedWithTimeVar(chain)
        parseInvalidDateStringInfo(res)?.let {
            // Only one retry is made; a second invalid-date 403 is returned to the caller as is.
            res.close()
            storageProvider.invalidDateStringInfo = it
            // The info is stored before retrying, so later requests send the same time variable
            // from the start.
            res = proceedWithTimeVar(chain, it.timeVar)
        }
        // Runs on whichever response is returned, so a stale time variable is dropped even after a
        // retry.
        validateTimeVarExpiration(res)

        return res
    }

    /**
     * Proceeds with the HTTP request, optionally adding a time variable header.
     *
     * @param chain The interceptor chain.
     * @param inTimeVar The time variable to be added to the header. Defaults to null.
     * @return The HTTP response.
     */
    private fun proceedWithTimeVar(
        chain: Interceptor.Chain,
        inTimeVar: String? = null,
    ): Response = (inTimeVar ?: storageProvider.invalidDateStringInfo?.timeVar).let {
        if (it == null) {
            chain.proceed(chain.request())
        } else {
            // Add time variable header if it is not null
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("X-C2-Time-Var", it)
                    .build()
            )
        }
    }

    /**
     * Validates the expiration of the current time variable.
     * If the time variable has expired, the stored information is cleared.
     *
     * @param response The HTTP response.
     */
    private fun validateTimeVarExpiration(response: Response) {
        storageProvider.invalidDateStringInfo?.expiredAt?.also {
            val responseTime = getDate(response)
            // Strictly less, so a response dated exactly at expiredAt still keeps the stored info.
            if (it < responseTime) {
                storageProvider.invalidDateStringInfo = null
            }
        }
    }

    /**
     * Parses the invalid date string information from the HTTP response.
     *
     * @param response The HTTP response.
     * @return The parsed InvalidDateStringInfo object, or null if parsing fails.
     */
    private fun parseInvalidDateStringInfo(response: Response): InvalidDateStringInfo? {
        if (response.code != 403) return null

        // peekBody leaves the real body unread for the caller; a body over 1MB is cut off and will
        // fail to parse, and read errors count as no match.
        val body = runCatching { response.peekBody(PEEK_LIMIT).string() }.getOrNull() ?: return null

        // Both the action code and the exact message must match; any other 403 passes through
        // untouched.
        val errorResponse = tryParseErrorResponse(body)
            ?.takeIf { it.action == 1000L && it.message == "invalid date string" }
            ?: return null

        val data = errorResponse.data ?: return null

        // Expiry counts from the server Date. For example, Date 1,000,000 ms with exp 300 gives
        // expiredAt 1,300,000.
        return data.toInvalidDateStringInfo(getDate(response))
    }

    /**
     * Retrieves the date from the response headers.
     * If the "Date" header is unavailable, the current system time is used.
     *
     * @param response The HTTP response.
     * @return The timestamp in milliseconds.
     */
    private fun getDate(response: Response): Long = response.headers.getDate("Date")?.time ?: System.currentTimeMillis()

    /**
     * Tries to parse the error response from the response body.
     * Handles nested errors by attempting to parse the inner description.
     *
     * @param bodyStr The string representation of the response body.
     * @return The parsed InvalidDateStringErrorResponse object, or null if parsing fails.
     */
    private fun tryParseErrorResponse(bodyStr: String): InvalidDateStringErrorResponse? {
        // try direct parse InvalidDateStringErrorResponse, if it fails, parse as CPT2ErrorResponse
        var res = tryParseJson<InvalidDateStringErrorResponse>(bodyStr)
        if (res != null) {
            return res
        }

        // Try to parse bodyStr into CPT2ErrorResponse, and get its `description` field as bodyStr again, parse it as InvalidDateStringErrorResponse
        res = tryParseJson<CPT2ErrorResponse>(bodyStr)?.let {
            it.description?.let { description ->
                tryParseJson<InvalidDateStringErrorResponse>(description)
            }
        }
        if (res != null) {
            return res
        }
        return null
    }

    /**
     * Attempts to parse a JSON string into an object of type [T] using Moshi.
     *
     * @param bodyStr The JSON string to parse.
     * @return The parsed object, or null if parsing fails.
     */
    private inline fun <reified T : Any> tryParseJson(bodyStr: String): T? = try {
        // Malformed JSON or a type mismatch yields null instead of failing the request.
        moshi.adapter(T::class.java).fromJson(bodyStr)
    } catch (_: Throwable) {
        null
    }
}

/**
 * Converts [InvalidDateStringResponseData] to [InvalidDateStringInfo].
 *
 * @param fromTime The base time in milliseconds used to calculate the expiration time.
 * @return An [InvalidDateStringInfo] object containing the time variable and its expiration time.
 */
internal fun InvalidDateStringResponseData.toInvalidDateStringInfo(
    fromTime: Long,
): InvalidDateStringInfo = InvalidDateStringInfo(
    timeVar = `val`,
    expiredAt = fromTime + exp.seconds.inWholeMilliseconds,
)
