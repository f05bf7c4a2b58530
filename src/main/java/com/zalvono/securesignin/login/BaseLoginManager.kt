/*
 * Sets the shape of a login manager: subclasses share the given context, connection manager and
 * login data, start a login as a Job and run the check as a suspending call.
 */
package com.zalvono.securesignin.login

import android.content.Context
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.login.model.LoginData
import kotlinx.coroutines.Job

abstract class BaseLoginManager(protected val context: Context, protected val connectionManager: ConnectionManager, protected val loginData: LoginData) {
    abstract fun login(): Job
    abstract suspend fun loginCheck()
    abstract fun logout()
    abstract fun queryAll()
}
