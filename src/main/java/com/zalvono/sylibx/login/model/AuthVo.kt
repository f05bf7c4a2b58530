package com.zalvono.sylibx.login.model

import com.google.gson.annotations.SerializedName

/**
 * The reply of SYNO.API.Auth login.
 */
data class AuthVo(
    val account: String? = null,
    val sid: String? = null,
    @SerializedName("device_id")
    val did: String? = null,
    val synotoken: String? = null,
    @SerializedName("is_portal_port")
    val isPortalPort: Boolean = false
)
