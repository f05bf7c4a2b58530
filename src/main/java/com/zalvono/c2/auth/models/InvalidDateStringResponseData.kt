/*
 * Nested JSON payload: a string under "val" and a long under "exp".
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvalidDateStringResponseData(
    @Json(name = "val")val `val`: String,
    @Json(name = "exp")val exp: Long
)
