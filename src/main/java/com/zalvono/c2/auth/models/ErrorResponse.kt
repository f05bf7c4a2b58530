package com.zalvono.c2.auth.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An error reply of the auth server: its message.
 */
@JsonClass(generateAdapter = true)
data class ErrorResponse(@Json(name = "message") val message: String)
