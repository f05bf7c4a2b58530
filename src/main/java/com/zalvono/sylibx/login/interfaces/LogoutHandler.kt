package com.zalvono.sylibx.login.interfaces

/**
 * Told when a sign-out of the login manager ends.
 */
interface LogoutHandler {
    fun onLogoutSuccess()
    fun onLogoutFail(exception: Exception)
}
