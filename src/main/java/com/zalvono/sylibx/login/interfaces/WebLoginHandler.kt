package com.zalvono.sylibx.login.interfaces

import com.zalvono.sylibx.webapi.ConnectionManager

/**
 * Told about the check that comes before a browser sign-in.
 */
interface WebLoginHandler {
    fun isSupportWebLogin(connectionManager: ConnectionManager): Boolean
    fun onCheckWebLoginSuccess(isSupportWebLogin: Boolean, isInvalidPortalPort: Boolean)
}
