package com.zalvono.sylibx.webapi.extension

import okhttp3.Cookie

/**
 * Returns the value, or throws IllegalStateException when it is null.
 */
fun <T> T?.require(): T = this ?: throw IllegalStateException("Required value was null.")

/**
 * A copy of the cookie that belongs to [host] instead of its own domain.
 */
fun Cookie.copy(host: String): Cookie = Cookie.Builder()
    .name(name)
    .value(value)
    .path(path)
    .expiresAt(expiresAt)
    .apply {
        if (hostOnly) hostOnlyDomain(host) else domain(host)
        if (secure) secure()
        if (httpOnly) httpOnly()
    }
    .build()
