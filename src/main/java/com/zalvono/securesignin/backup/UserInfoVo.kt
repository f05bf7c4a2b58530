package com.zalvono.securesignin.backup

/**
 * The claims of the drive account's ID token that name the signed-in user.
 */
data class UserInfoVo(
    val sub: String? = null,
    val email: String? = null,
)
