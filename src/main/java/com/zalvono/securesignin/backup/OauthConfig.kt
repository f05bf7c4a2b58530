/*
 * Issuer, resource provider URI and client id used by the OIDC sign-in.
 */
package com.zalvono.securesignin.backup

data class OauthConfig(
    val OIDC_ISSUER: String,
    val RESOURCE_PROVIDER: String,
    val OIDC_CLIENT_ID: String,
)
