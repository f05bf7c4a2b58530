/*
 * Subclasses BaseLoginManager for switch-account login, handing the context, connection manager
 * and login data unchanged to the base constructor, which holds them for the overrides below.
 */
package com.zalvono.securesignin.login

import android.content.Context

import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.login.model.LoginData

import kotlinx.coroutines.Job

/**
 * A manager for switch account login request.
 */
internal class SwitchAccountLoginManager(
    context: Context,
    connectionManager: ConnectionManager,
    loginData: LoginData
) : BaseLoginManager(context, connectionManager, loginData) {

    override fun queryAll() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Declared suspend, so callers must invoke it from a coroutine or another suspend function,
     * unlike the other three overrides.
     */
    override suspend fun loginCheck() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun login(): Job {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun logout() {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

}
