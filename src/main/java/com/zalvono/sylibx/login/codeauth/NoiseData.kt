/*
 * Stores key strings, rs and device id for resuming sessions.
 */
package com.zalvono.sylibx.login.codeauth

data class NoiseData(
    val pk: String,
    val sk: String,
    val rs: String,
    val did: String? = null,
)
