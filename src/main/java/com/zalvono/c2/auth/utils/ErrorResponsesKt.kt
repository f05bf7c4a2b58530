/*
 * Decides whether an OkHttp or Retrofit response means the auth state was rejected. Only a 401 or
 * 403 counts, and only when its JSON body message, lowercased, is in the set for that status.
 * Bodies are peeked up to 1024 bytes without being consumed, so callers can still read the
 * response.
 */
package com.zalvono.c2.auth.utils

import com.squareup.moshi.JsonAdapter
import com.zalvono.c2.auth.models.ErrorResponse
import okhttp3.Response

private val adapter: JsonAdapter<ErrorResponse> by lazy { moshi.adapter(ErrorResponse::class.java)!! }

private val INVALID_401_MESSAGES = setOf(
    "access token invalid",
)

private val INVALID_403_MESSAGES = setOf(
    "invalid signature match",
    "public key is in blacklist",
)

private const val PEEK_LENGTH = 1024L

fun Response.isC2AuthInvalidResponse(): Boolean {
    return when (code) {
        401 -> isInvalid401Message(getBodyString(this))
        403 -> isInvalid403Message(getBodyString(this))
        else -> false
    }
}

fun retrofit2.Response<*>.isC2AuthInvalidResponse(): Boolean {
    return when (code()) {
        401 -> getErrorBodyString(this)?.let { isInvalid401Message(it) }
        403 -> getErrorBodyString(this)?.let { isInvalid403Message(it) }
        else -> false
    } ?: false
}

private fun getBodyString(response: Response): String {
    return response.peekBody(PEEK_LENGTH).string()
}

/**
 * If at least 1024 bytes can be buffered, exactly that many are read; otherwise the whole shorter
 * body is read. A missing error body gives null, which the caller maps to false.
 */
private fun getErrorBodyString(response: retrofit2.Response<*>): String? {
    return response.errorBody()?.source()?.let { bufferedSource ->
        bufferedSource.peek()?.let { peekSource ->
            if (peekSource.request(PEEK_LENGTH)) {
                peekSource.readString(PEEK_LENGTH, Charsets.UTF_8)
            }
            else {
                // Read all if the body's length is less than [PEEK_LENGTH]
                peekSource.readString(Charsets.UTF_8)
            }
        }
    }
}

private fun isInvalid401Message(message: String): Boolean {
    return getErrorMessage(message) in INVALID_401_MESSAGES
}

private fun isInvalid403Message(message: String): Boolean {
    return getErrorMessage(message) in INVALID_403_MESSAGES
}

/**
 * A parse failure or a missing message gives null, which matches neither set, so such bodies never
 * count as invalid.
 */
private fun getErrorMessage(errorMessage: String): String? =
    runCatching { adapter.fromJson(errorMessage)?.message?.lowercase() }.getOrNull()
