/*
 * Holds constants for OTP type strings, default digit counts and period, and HOTP counter start
 * values.
 */
package com.zalvono.securesignin.otp

/**
 * TOTP and HOTP static values
 */
object TOTP {
    const val TYPE_TOTP = "totp"
    const val TYPE_HOTP = "hotp"
    const val STEAM_DEFAULT_DIGITS = 5
    const val TOTP_DEFAULT_DIGITS = 6
    const val TOTP_DEFAULT_PERIOD: Long = 30
    const val HOTP_INITIAL_COUNTER = 1
    const val DEFAULT_HOTP_COUNTER = 0
}
