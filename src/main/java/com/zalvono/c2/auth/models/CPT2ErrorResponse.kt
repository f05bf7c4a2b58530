/*
 * Holds the error text read from a JSON object's "description" key.
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CPT2ErrorResponse(@Json(name = "description") val description: String)
