/*
 * Holds an error body with a numeric action, a message and an optional nested data object.
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvalidDateStringErrorResponse(
    @Json(name = "action")val action: Long,
    @Json(name = "message")val message: String,
    @Json(name = "data")val data: InvalidDateStringResponseData?,
)
