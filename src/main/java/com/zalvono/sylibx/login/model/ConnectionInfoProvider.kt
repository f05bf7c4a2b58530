package com.zalvono.sylibx.login.model

/**
 * What identifies a sign-in: the address as typed, the account and the protocol.
 */
interface ConnectionInfoProvider {
    val userInputAddress: String
    val account: String
    val isHttps: Boolean
}
