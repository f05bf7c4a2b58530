/*
 * Collects the X-C2 HTTP header names as compile-time constants, so every use refers to the same
 * spelling.
 */
package com.zalvono.c2.auth.utils

object C2Headers {
    const val DATE = "X-C2-Date"
    const val DIGEST = "X-C2-Digest"
    const val PUBLIC_KEY = "X-C2-Public-Key"
    const val SIGNATURE = "X-C2-Signature"
    const val SIGN_HEADERS = "X-C2-Sign-Headers"
    const val HOST_NAME = "X-C2-Host-Name"
    const val DEVICE_NAME = "X-C2-Device-Name"
    const val AUTHORIZATION = "X-C2-Authorization"
    const val TIME_VAR = "X-C2-Time-Var"
}
