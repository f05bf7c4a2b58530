/*
 * Holds the login redirect target read from the redirect_to JSON field.
 */
package com.zalvono.c2.auth.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LoginResponse(@Json(name = "redirect_to") val redirectTo: String)
