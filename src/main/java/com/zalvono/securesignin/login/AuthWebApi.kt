/*
 * Sends the SYNO.API.Auth logout request through a ConnectionManager and returns the pending
 * response as a Deferred without waiting for it.
 */
package com.zalvono.securesignin.login

import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred

object AuthWebApi {
    private val API_NAME = "SYNO.API.Auth"
    private const val API_METHOD_LOGOUT = "logout"

    fun logOutAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void>> {
        return connectionManager.run {
            // The API name is passed twice: once to getPath, and once to the request itself.
            webApiService.genericRequestAsync(getPath(API_NAME), API_NAME, API_METHOD_LOGOUT, 1)
        }
    }
}
